package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.EvenementService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.PreferencesService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.OidcSecurity;
import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

/** Espace personnel, paramètres, préférences, configuration système, favoris, guide et rôles, par les vraies pages. */
@QuarkusTest
class ParametresTest {

  static final UUID ADMIN = UUID.fromString("00000000-0000-0000-0000-000000000002");
  static final UUID MEMBRE = UUID.fromString("00000000-0000-0000-0000-000000000003");

  @InjectMock @RestClient MembreService membreService;

  @InjectMock @RestClient CotisationService cotisationService;

  @InjectMock @RestClient PreferencesService preferencesService;

  @InjectMock @RestClient EvenementService evenementService;

  /** Une page ouverte dans une session : chaque clic poste le formulaire avec le ViewState de la dernière réponse. */
  static class Page {
    final String url;
    final Map<String, String> cookies;
    String html;

    Page(String url) {
      Response r = given().get(url);
      Assertions.assertEquals(200, r.statusCode());
      this.url = url;
      this.cookies = r.getCookies();
      this.html = r.asString();
    }

    Response cliquer(String bouton, String... champs) {
      String form = bouton.substring(0, bouton.indexOf(':'));
      RequestSpecification requete = given().cookies(cookies).redirects().follow(false)
          .formParam(form + "_SUBMIT", "1").formParam(bouton, "")
          .formParam("jakarta.faces.ViewState", viewState());
      for (int i = 0; i < champs.length; i += 2) {
        requete.formParam(champs[i], champs[i + 1]);
      }
      Response r = requete.post(url);
      html = r.asString();
      return r;
    }

    String viewState() {
      Matcher m = Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(html);
      Assertions.assertTrue(m.find(), "ViewState absent");
      return m.group(1);
    }

    void contient(String... textes) {
      for (String t : textes) {
        Assertions.assertTrue(html.contains(t), "absent : " + t);
      }
    }
  }

  static boolean coche(String html, String id) {
    return Pattern.compile("id=\"" + id + "\"[^>]*checked=\"checked\"").matcher(html).find();
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000003"),
      @Claim(key = "email", value = "moussa.ndiaye@exemple.sn")})
  void espacePersonnelTrouveLeMembreParEmailEtMetAJourSonProfil() {
    MembreDTO autre = new MembreDTO();
    autre.setId(ADMIN);
    autre.setEmail("fatou.traore@association-example.sn");
    MembreDTO moi = new MembreDTO();
    moi.setId(MEMBRE);
    moi.setNom("Ndiaye");
    moi.setPrenom("Moussa");
    moi.setEmail("moussa.ndiaye@exemple.sn");
    Mockito.when(membreService.listerTous()).thenReturn(List.of(autre, moi));
    CotisationDTO payee = new CotisationDTO();
    payee.setId(UUID.randomUUID());
    payee.setStatut("PAYEE");
    payee.setNumeroReference("COT-2026-001");
    payee.setDatePaiement(LocalDateTime.now().minusDays(3));
    Mockito.when(cotisationService.obtenirParMembre(eq(MEMBRE), anyInt(), anyInt())).thenReturn(List.of(payee));
    Mockito.when(membreService.modifier(eq(MEMBRE), any())).thenAnswer(i -> i.getArgument(1));
    Mockito.when(evenementService.listerAVenir(anyInt(), anyInt()))
        .thenReturn(Map.of("data", List.of(Map.of("titre", "Assemblée générale"))));

    Page page = new Page("/pages/secure/profile.xhtml");
    page.contient("value=\"Ndiaye\"", "100.0", "Cotisation PAYEE", "Connexion système",
        "Reçu de cotisation - COT-2026-001", "Certificat d'adhésion.pdf", "Bienvenue dans votre espace personnel",
        "Événement: Assemblée générale", "Un nouvel événement a été programmé: Assemblée générale");

    // Nom vide : refusé par la page, rien n'est envoyé à l'API
    page.cliquer("profil:enregistrer", "profil:nom", "", "profil:prenom", "Moussa");
    Mockito.verify(membreService, Mockito.never()).modifier(any(), any());

    page.cliquer("profil:enregistrer", "profil:nom", "Ndiaye", "profil:prenom", "Moussa", "profil:ville", "Thiès");
    ArgumentCaptor<MembreDTO> envoye = ArgumentCaptor.forClass(MembreDTO.class);
    Mockito.verify(membreService).modifier(eq(MEMBRE), envoye.capture());
    Assertions.assertEquals("Thiès", envoye.getValue().getVille());
    page.contient("Votre profil a été mis à jour avec succès", "value=\"Thiès\"");

    page.cliquer("profil:actualiser");
    page.contient("Données actualisées.");
    Mockito.verify(membreService, Mockito.times(2)).listerTous();
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000002")})
  void parametresMotDePasseSessionsExportSauvegardeEtDesactivation() {
    Page page = new Page("/pages/admin/parametres.xhtml");
    String[][] essais = {
      {"court#1A", "court#1B", "Les mots de passe ne correspondent pas"},
      {"Court#1", "Court#1", "au moins 8 caractères"},
      {"nouveau#2026", "nouveau#2026", "au moins une majuscule"},
      {"Nouveau#Mdp", "Nouveau#Mdp", "au moins un chiffre"},
      {"Nouveau2026", "Nouveau2026", "au moins un caractère spécial"},
      {"Nouveau#2026", "Nouveau#2026", "Votre mot de passe a été modifié avec succès"}};
    for (String[] e : essais) {
      page.cliquer("motDePasse:modifier", "motDePasse:actuel", "Ancien#1",
          "motDePasse:nouveau", e[0], "motDePasse:confirmation", e[1]);
      page.contient(e[2]);
    }
    page.cliquer("motDePasse:modifier", "motDePasse:nouveau", "Nouveau#2026", "motDePasse:confirmation", "Nouveau#2026");
    page.contient("Veuillez saisir votre mot de passe actuel");

    page.contient("iPhone 14", "iPad Pro");
    page.cliquer("sessions:liste:1:deconnecter");
    page.contient("Session déconnectée avec succès", "iPad Pro");
    Assertions.assertFalse(page.html.contains("iPhone 14"));
    page.cliquer("sessions:autres");
    page.contient("Toutes les autres sessions ont été déconnectées", "Chrome 120.0");
    Assertions.assertFalse(page.html.contains("iPad Pro"));

    page.cliquer("parametres:sauvegarder", "parametres:cotisations_input", "on", "parametres:sms_input", "on");
    Mockito.verify(preferencesService).mettreAJourPreferences(ADMIN,
        Map.of("NOUVELLE_COTISATION", true, "NOUVEL_EVENEMENT", false, "EMAIL", false, "SMS", true));
    page.contient("Vos paramètres ont été sauvegardés avec succès");

    page.cliquer("parametres:supprimer");
    Mockito.verify(membreService).desactiver(ADMIN);
    page.contient("Votre compte a été désactivé");
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000003")})
  void exportDesDonneesTelechargeLeMembreEtSesPreferencesEnJson() {
    MembreDTO moi = new MembreDTO();
    moi.setId(MEMBRE);
    moi.setNom("Ndiaye");
    moi.setEmail("moussa.ndiaye@exemple.sn");
    moi.setDateNaissance(LocalDate.of(1990, 5, 14));
    Mockito.when(membreService.obtenirParId(MEMBRE)).thenReturn(moi);
    Mockito.when(preferencesService.exporterPreferences(MEMBRE)).thenReturn(Map.of("SMS", true, "EMAIL", false));

    PageJsf page = new PageJsf("/pages/membre/parametres.xhtml");
    String json = page.envoyer("parametres", "parametres:exporter");
    Assertions.assertTrue(page.reponse.header("Content-Disposition").contains(".json"));
    for (String t : new String[] {"\"nom\":\"Ndiaye\"", "\"email\":\"moussa.ndiaye@exemple.sn\"",
        "\"dateNaissance\":\"1990-05-14\"", "\"SMS\":true", "\"EMAIL\":false"}) {
      Assertions.assertTrue(json.contains(t), "absent : " + t + " dans " + json);
    }
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000003")})
  void preferencesChargeesEnregistreesEtReinitialiseesAvecLesMemesCles() {
    Map<String, Boolean> enregistrees = new HashMap<>(Map.of("NOUVEL_EVENEMENT", false, "NOUVELLE_COTISATION", true,
        "NOUVEAU_MEMBRE", true, "EMAIL", false, "SMS", true, "RAPPEL_COTISATION", true, "RAPPEL_EVENEMENT", false));
    Mockito.when(preferencesService.obtenirPreferences(MEMBRE)).thenReturn(enregistrees);

    Page page = new Page("/pages/secure/preferences.xhtml");
    Map<String, String> champs = Map.of("NOUVEL_EVENEMENT", "evenements", "NOUVELLE_COTISATION", "cotisations",
        "NOUVEAU_MEMBRE", "systeme", "EMAIL", "email", "SMS", "sms", "RAPPEL_COTISATION", "rappels",
        "RAPPEL_EVENEMENT", "smsEvenements");
    champs.forEach((cle, id) ->
        Assertions.assertEquals(enregistrees.get(cle), coche(page.html, "preferences:" + id + "_input"), cle));

    // Tout cocher sauf les nouvelles cotisations : les sept clés repartent vers l'API
    page.cliquer("preferences:sauvegarder", "preferences:evenements_input", "on", "preferences:systeme_input", "on",
        "preferences:email_input", "on", "preferences:sms_input", "on", "preferences:rappels_input", "on",
        "preferences:smsEvenements_input", "on");
    Mockito.verify(preferencesService).mettreAJourPreferences(MEMBRE, Map.of("NOUVEL_EVENEMENT", true,
        "NOUVELLE_COTISATION", false, "NOUVEAU_MEMBRE", true, "EMAIL", true, "SMS", true,
        "RAPPEL_COTISATION", true, "RAPPEL_EVENEMENT", true));
    page.contient("Vos préférences ont été enregistrées avec succès");

    Mockito.when(preferencesService.obtenirPreferences(MEMBRE)).thenReturn(Map.of());
    page.cliquer("preferences:reinitialiser");
    Mockito.verify(preferencesService).reinitialiserPreferences(MEMBRE);
    page.contient("Les préférences ont été réinitialisées aux valeurs par défaut");
    Assertions.assertTrue(coche(page.html, "preferences:email_input"));
    Assertions.assertFalse(coche(page.html, "preferences:rappels_input"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
  void configurationSystemeActionsEtSauvegardes() {
    Page page = new Page("/pages/super-admin/configuration/systeme.xhtml");
    page.contient("value=\"2.0.1\"", "value=\"PROD\"", "Aucune sauvegarde");
    page.cliquer("configuration:testerBDD", "configuration:serveurBDD", "db.exemple.sn");
    page.contient("value=\"db.exemple.sn\"");
    page.cliquer("configuration:defauts");
    page.contient("value=\"1.0.0\"", "value=\"DEV\"");
    page.cliquer("configuration:forcerSauvegarde");
    Assertions.assertTrue(Pattern.compile("id=\"configuration:derniereSauvegarde\">\\d\\d:\\d\\d<").matcher(page.html).find());
    page.cliquer("configuration:creerSauvegarde");
    page.contient("La sauvegarde est en cours de création...", "Aucune sauvegarde");
    Assertions.assertTrue(page.cliquer("configuration:logs").header("Location").endsWith("/pages/super-admin/audit.xhtml"));
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void favorisRetirerUnDeChaqueSorteEtToutSupprimer() {
    Page page = new Page("/pages/secure/favoris.xhtml");
    page.contient("id=\"favoris:total\">14<", "Mes Activités", "Julien Faure");
    page.cliquer("favoris:pages:0:retirer");
    page.contient("Page retirée des favoris", "id=\"favoris:total\">13<");
    Assertions.assertFalse(page.html.contains("Mes Activités"));
    page.cliquer("favoris:documents:0:retirer");
    page.cliquer("favoris:contacts:0:retirer");
    page.contient("Contact retiré des favoris", "id=\"favoris:total\">11<");
    Assertions.assertFalse(page.html.contains("Julien Faure"));
    page.cliquer("favoris:raccourcis:0:retirer");
    page.contient("Raccourci supprimé", "id=\"favoris:total\">11<");
    page.cliquer("favoris:toutSupprimer");
    page.contient("Tous les favoris ont été supprimés", "id=\"favoris:total\">0<", "Aucune page");
  }

  @Test
  void guidePublicParcourirLireEtChercher() {
    Page page = new Page("/pages/public/aide.xhtml");
    page.contient("0 sections lues sur 25 (0 %)", "Premiers Pas", "Administration");
    page.cliquer("guide:categories:0:sections:0:ouvrir");
    page.contient("Apprendre à se connecter à UnionFlow", "id=\"guide:suivante\"");
    Assertions.assertFalse(page.html.contains("id=\"guide:precedente\""));
    page.cliquer("guide:suivante");
    page.cliquer("guide:lu");
    page.contient("1 sections lues sur 25 (4 %)", "id=\"guide:precedente\"");
    page.cliquer("guide:precedente");
    page.contient("Apprendre à se connecter à UnionFlow");
    page.cliquer("guide:rechercher", "guide:terme", "cotisation");
    page.contient("Gérer les cotisations");
  }

  @Test
  void guideBornesDeNavigation() {
    GuideBean guide = new GuideBean();
    Assertions.assertFalse(guide.isAPrecedent());
    Assertions.assertFalse(guide.isASuivant());
    guide.sectionPrecedente();
    Assertions.assertEquals("default", guide.getSectionCourante().getId());
    guide.naviguerVers("admin-audit");
    Assertions.assertTrue(guide.isAPrecedent());
    Assertions.assertFalse(guide.isASuivant());
    guide.sectionSuivante();
    Assertions.assertEquals("admin-audit", guide.getSectionCourante().getId());
    guide.naviguerVers("premiers-pas-connexion");
    Assertions.assertFalse(guide.isAPrecedent());
    guide.marquerCommeLu();
    guide.marquerCommeLu();
    Assertions.assertEquals(1, guide.getSectionsLues());
    guide.setTermeRecherche("  ");
    Assertions.assertTrue(guide.getResultatsRecherche().isEmpty());
  }

  @Test
  @TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
  void rolesCreerFiltrerVoirEtSelectionner() {
    Page page = new Page("/pages/super-admin/roles.xhtml");
    page.contient("id=\"roles:total\">0<", "Aucun rôle");
    page.cliquer("roles:creer", "roles:nom", "", "roles:type_input", "PERSONNALISE");
    page.contient("id=\"roles:total\">0<");
    page.cliquer("roles:creer", "roles:nom", "Trésorier adjoint", "roles:description", "Aide le trésorier",
        "roles:type_input", "PERSONNALISE", "roles:permissions", "COMPTABILITE");
    page.cliquer("roles:creer", "roles:nom", "Observateur", "roles:description", "Lecture seule",
        "roles:type_input", "TEMPORAIRE", "roles:permissions", "CONSULTATION");
    page.contient("id=\"roles:total\">2<", "TR_SORIER_ADJOINT", "Utilisateur Courant");
    page.cliquer("roles:filtrer", "roles:filtreNom", "lecture", "roles:filtreType_input", "", "roles:filtreStatut_input", "ACTIF");
    page.contient("OBSERVATEUR");
    Assertions.assertFalse(page.html.contains("TR_SORIER_ADJOINT"));
    page.cliquer("roles:reinitialiserFiltres");
    page.contient("TR_SORIER_ADJOINT", "OBSERVATEUR");
    page.cliquer("roles:liste:0:voir");
    page.contient("Rôle sélectionné : Trésorier adjoint", "Comptabilité<br");
    page.cliquer("roles:liste:1:modifier");
    page.contient("Rôle sélectionné : Observateur");
  }
}
