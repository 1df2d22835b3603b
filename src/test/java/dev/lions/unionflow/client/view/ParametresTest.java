/*
 * Checks the personal space, settings, notification preferences, system configuration, favourites,
 * public guide and roles pages through real requests, with member, contribution, preference and
 * event clients mocked. Identity comes from TestSecurity and OidcSecurity. The sub claim is the
 * member UUID that verified calls receive, and the profile page matches the email claim against
 * the member list. Configuration, favourites, guide and roles assertions depend on no stubs, so
 * they check the data those pages hold themselves. The guide bean is also exercised directly as a
 * plain object to test its navigation limits.
 */
package dev.lions.unionflow.client.view;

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

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

/** Espace personnel, paramètres, préférences, configuration système, favoris, guide et rôles, par les vraies pages. */
@QuarkusTest
class ParametresTest {

  /**
   * These match the sub claims given in the annotations below.
   */
  static final UUID ADMIN = UUID.fromString("00000000-0000-0000-0000-000000000002");
  static final UUID MEMBRE = UUID.fromString("00000000-0000-0000-0000-000000000003");

  @InjectMock @RestClient MembreService membreService;

  @InjectMock @RestClient CotisationService cotisationService;

  @InjectMock @RestClient PreferencesService preferencesService;

  @InjectMock @RestClient EvenementService evenementService;

  /**
   * The failure message names the missing text.
   */
  static void contient(PageJsf page, String... textes) {
    for (String t : textes) {
      Assertions.assertTrue(page.html().contains(t), "absent : " + t);
    }
  }

  /**
   * [^>]* keeps the search inside the tag with that id, so checked="checked" must belong to that
   * checkbox.
   */
  static boolean coche(String html, String id) {
    return Pattern.compile("id=\"" + id + "\"[^>]*checked=\"checked\"").matcher(html).find();
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000003"),
      @Claim(key = "email", value = "moussa.ndiaye@exemple.sn")})
  void espacePersonnelTrouveLeMembreParEmailEtMetAJourSonProfil() {
    // The other member is listed first, so the page must match on email rather than take the first
    // entry.
    MembreDTO autre = new MembreDTO();
    autre.setId(ADMIN);
    autre.setEmail("fatou.traore@association-example.sn");
    MembreDTO moi = new MembreDTO();
    moi.setId(MEMBRE);
    moi.setNom("Ndiaye");
    moi.setPrenom("Moussa");
    moi.setEmail("moussa.ndiaye@exemple.sn");
    Mockito.when(membreService.listerTous()).thenReturn(List.of(autre, moi));
    // A paid contribution appears both in the history and as a receipt named after its reference.
    CotisationDTO payee = new CotisationDTO();
    payee.setId(UUID.randomUUID());
    payee.setStatut("PAYEE");
    payee.setNumeroReference("COT-2026-001");
    payee.setDatePaiement(LocalDateTime.now().minusDays(3));
    // Matches any paging, but only the current member's id.
    Mockito.when(cotisationService.obtenirParMembre(eq(MEMBRE), anyInt(), anyInt())).thenReturn(List.of(payee));
    Mockito.when(membreService.modifier(eq(MEMBRE), any())).thenAnswer(i -> i.getArgument(1));
    // Events come as a map whose "data" entry holds the list. Its title is rendered both as an
    // event and as a notification.
    Mockito.when(evenementService.listerAVenir(anyInt(), anyInt()))
        .thenReturn(Map.of("data", List.of(Map.of("titre", "Assemblée générale"))));

    PageJsf page = new PageJsf("/pages/secure/profile.xhtml");
    contient(page, "value=\"Ndiaye\"", "100.0", "Cotisation PAYEE", "Connexion système",
        "Reçu de cotisation - COT-2026-001", "Certificat d'adhésion.pdf", "Bienvenue dans votre espace personnel",
        "Événement: Assemblée générale", "Un nouvel événement a été programmé: Assemblée générale");

    // The answer echoes the sent DTO, so the page shows the new city after saving.
    page.envoyer("profil", "profil:enregistrer", "profil:nom", "Ndiaye", "profil:prenom", "Moussa", "profil:ville", "Thiès");
    ArgumentCaptor<MembreDTO> envoye = ArgumentCaptor.forClass(MembreDTO.class);
    Mockito.verify(membreService).modifier(eq(MEMBRE), envoye.capture());
    Assertions.assertEquals("Thiès", envoye.getValue().getVille());
    contient(page, "Votre profil a été mis à jour avec succès", "value=\"Thiès\"");

    page.envoyer("profil", "profil:actualiser");
    contient(page, "Données actualisées.");
    // One listing at page load and one from the refresh button.
    Mockito.verify(membreService, Mockito.times(2)).listerTous();
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = {@Claim(key = "sub", value = "00000000-0000-0000-0000-000000000002")})
  void parametresMotDePasseSessionsExportSauvegardeEtDesactivation() {
    // Stored preferences are all false except SMS, and the boxes must show these rather than the
    // defaults.
    Mockito.when(preferencesService.obtenirPreferences(ADMIN)).thenReturn(
        Map.of("NOUVELLE_COTISATION", false, "NOUVEL_EVENEMENT", false, "EMAIL", false, "SMS", true));
    PageJsf page = new PageJsf("/pages/admin/parametres.xhtml");
    // préférences enregistrées affichées, pas les valeurs par défaut
    Assertions.assertFalse(coche(page.html(), "parametres:cotisations_input"));
    Assertions.assertFalse(coche(page.html(), "parametres:newsletter_input"));
    Assertions.assertTrue(coche(page.html(), "parametres:sms_input"));
    // Each row gives the new password, its confirmation and the expected message. The checks are
    // mismatch, length ("Court#1" has 7 characters), uppercase, digit, special character, and
    // finally success.
    String[][] essais = {
      {"court#1A", "court#1B", "Les mots de passe ne correspondent pas"},
      {"Court#1", "Court#1", "au moins 8 caractères"},
      {"nouveau#2026", "nouveau#2026", "au moins une majuscule"},
      {"Nouveau#Mdp", "Nouveau#Mdp", "au moins un chiffre"},
      {"Nouveau2026", "Nouveau2026", "au moins un caractère spécial"},
      {"Nouveau#2026", "Nouveau#2026", "Votre mot de passe a été modifié avec succès"}};
    for (String[] e : essais) {
      page.envoyer("motDePasse", "motDePasse:modifier", "motDePasse:actuel", "Ancien#1",
          "motDePasse:nouveau", e[0], "motDePasse:confirmation", e[1]);
      contient(page, e[2]);
    }
    // No current password is sent, which is refused before the other rules.
    page.envoyer("motDePasse", "motDePasse:modifier", "motDePasse:nouveau", "Nouveau#2026", "motDePasse:confirmation", "Nouveau#2026");
    contient(page, "Veuillez saisir votre mot de passe actuel");

    contient(page, "iPhone 14", "iPad Pro");
    // Row 1 is the session that disappears next. The other button then keeps only the current
    // session.
    page.envoyer("sessions", "sessions:liste:1:deconnecter");
    contient(page, "Session déconnectée avec succès", "iPad Pro");
    Assertions.assertFalse(page.html().contains("iPhone 14"));
    page.envoyer("sessions", "sessions:autres");
    contient(page, "Toutes les autres sessions ont été déconnectées", "Chrome 120.0");
    Assertions.assertFalse(page.html().contains("iPad Pro"));

    // Unchecked boxes are absent from the form, yet all four keys are sent, with false for the
    // unchecked ones.
    page.envoyer("parametres", "parametres:sauvegarder", "parametres:cotisations_input", "on", "parametres:sms_input", "on");
    Mockito.verify(preferencesService).mettreAJourPreferences(ADMIN,
        Map.of("NOUVELLE_COTISATION", true, "NOUVEL_EVENEMENT", false, "EMAIL", false, "SMS", true));
    contient(page, "Vos préférences de notification ont été sauvegardées avec succès");

    page.envoyer("parametres", "parametres:supprimer");
    // Account deletion deactivates the member whose id is the sub claim.
    Mockito.verify(membreService).desactiver(ADMIN);
    contient(page, "Votre compte a été désactivé");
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
    // The response is the JSON file itself. The birth date is written as an ISO string and
    // preferences appear next to member fields.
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
    // Seven stored keys with mixed values, in a mutable map.
    Map<String, Boolean> enregistrees = new HashMap<>(Map.of("NOUVEL_EVENEMENT", false, "NOUVELLE_COTISATION", true,
        "NOUVEAU_MEMBRE", true, "EMAIL", false, "SMS", true, "RAPPEL_COTISATION", true, "RAPPEL_EVENEMENT", false));
    Mockito.when(preferencesService.obtenirPreferences(MEMBRE)).thenReturn(enregistrees);

    PageJsf page = new PageJsf("/pages/secure/preferences.xhtml");
    // Maps each preference key to its checkbox id. Each box must reflect the stored value.
    Map<String, String> champs = Map.of("NOUVEL_EVENEMENT", "evenements", "NOUVELLE_COTISATION", "cotisations",
        "NOUVEAU_MEMBRE", "nouveauxMembres", "EMAIL", "email", "SMS", "sms", "RAPPEL_COTISATION", "rappels",
        "RAPPEL_EVENEMENT", "smsEvenements");
    champs.forEach((cle, id) ->
        Assertions.assertEquals(enregistrees.get(cle), coche(page.html(), "preferences:" + id + "_input"), cle));

    // Tout cocher sauf les nouvelles cotisations : les sept clés repartent vers l'API
    page.envoyer("preferences", "preferences:sauvegarder", "preferences:evenements_input", "on", "preferences:nouveauxMembres_input", "on",
        "preferences:email_input", "on", "preferences:sms_input", "on", "preferences:rappels_input", "on",
        "preferences:smsEvenements_input", "on");
    // NOUVELLE_COTISATION goes as false because its box was not sent.
    Mockito.verify(preferencesService).mettreAJourPreferences(MEMBRE, Map.of("NOUVEL_EVENEMENT", true,
        "NOUVELLE_COTISATION", false, "NOUVEAU_MEMBRE", true, "EMAIL", true, "SMS", true,
        "RAPPEL_COTISATION", true, "RAPPEL_EVENEMENT", true));
    contient(page, "Vos préférences ont été enregistrées avec succès");

    // After the reset, the service returns an empty map, so the page falls back to defaults: email
    // checked, reminders unchecked.
    Mockito.when(preferencesService.obtenirPreferences(MEMBRE)).thenReturn(Map.of());
    page.envoyer("preferences", "preferences:reinitialiser");
    Mockito.verify(preferencesService).reinitialiserPreferences(MEMBRE);
    contient(page, "Les préférences ont été réinitialisées aux valeurs par défaut");
    Assertions.assertTrue(coche(page.html(), "preferences:email_input"));
    Assertions.assertFalse(coche(page.html(), "preferences:rappels_input"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
  void configurationSystemeActionsEtSauvegardes() {
    PageJsf page = new PageJsf("/pages/super-admin/configuration/systeme.xhtml");
    // No backup is listed at first.
    contient(page, "value=\"2.0.1\"", "value=\"PROD\"", "Aucune sauvegarde");
    // Testing the database keeps the entered server name in the form.
    page.envoyer("configuration", "configuration:testerBDD", "configuration:serveurBDD", "db.exemple.sn");
    contient(page, "value=\"db.exemple.sn\"");
    page.envoyer("configuration", "configuration:defauts");
    contient(page, "value=\"2.0.1\"", "value=\"PROD\"");
    page.envoyer("configuration", "configuration:forcerSauvegarde");
    // A forced backup shows its time as two-digit hours and minutes.
    Assertions.assertTrue(Pattern.compile("id=\"configuration:derniereSauvegarde\">\\d\\d:\\d\\d<").matcher(page.html()).find());
    page.envoyer("configuration", "configuration:creerSauvegarde");
    // Creating a backup only reports progress, and the list stays empty.
    contient(page, "La sauvegarde est en cours de création...", "Aucune sauvegarde");
    page.envoyer("configuration", "configuration:logs");
    // The logs button redirects to the audit page.
    Assertions.assertTrue(page.reponse.header("Location").endsWith("/pages/super-admin/audit.xhtml"));
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void favorisRetirerUnDeChaqueSorteEtToutSupprimer() {
    PageJsf page = new PageJsf("/pages/secure/favoris.xhtml");
    // Starts with 14 favourites. Removing a page gives 13, and removing a document and a contact
    // gives 11.
    contient(page, "id=\"favoris:total\">14<", "Mes Activités", "Julien Faure");
    page.envoyer("favoris", "favoris:pages:0:retirer");
    contient(page, "Page retirée des favoris", "id=\"favoris:total\">13<");
    Assertions.assertFalse(page.html().contains("Mes Activités"));
    page.envoyer("favoris", "favoris:documents:0:retirer");
    page.envoyer("favoris", "favoris:contacts:0:retirer");
    contient(page, "Contact retiré des favoris", "id=\"favoris:total\">11<");
    Assertions.assertFalse(page.html().contains("Julien Faure"));
    page.envoyer("favoris", "favoris:raccourcis:0:retirer");
    // Removing a shortcut leaves the total at 11, so shortcuts are not part of it.
    contient(page, "Raccourci supprimé", "id=\"favoris:total\">11<");
    page.envoyer("favoris", "favoris:toutSupprimer");
    contient(page, "Tous les favoris ont été supprimés", "id=\"favoris:total\">0<", "Aucune page");
  }

  @Test
  void guidePublicParcourirLireEtChercher() {
    PageJsf page = new PageJsf("/pages/public/aide.xhtml");
    // Progress is read sections over 25; one read section gives 1/25 = 4 %.
    contient(page, "0 sections lues sur 25 (0 %)", "Premiers Pas", "Administration");
    // The first section of the first category has a next button but no previous one.
    page.envoyer("guide", "guide:categories:0:sections:0:ouvrir");
    contient(page, "Apprendre à se connecter à UnionFlow", "id=\"guide:suivante\"");
    Assertions.assertFalse(page.html().contains("id=\"guide:precedente\""));
    page.envoyer("guide", "guide:suivante");
    // Marks the section reached with the next button as read.
    page.envoyer("guide", "guide:lu");
    contient(page, "1 sections lues sur 25 (4 %)", "id=\"guide:precedente\"");
    page.envoyer("guide", "guide:precedente");
    contient(page, "Apprendre à se connecter à UnionFlow");
    page.envoyer("guide", "guide:rechercher", "guide:terme", "cotisation");
    contient(page, "Gérer les cotisations");
  }

  @Test
  void guideBornesDeNavigation() {
    // A new bean has no previous or next section, and moving back keeps the "default" section.
    GuideBean guide = new GuideBean();
    Assertions.assertFalse(guide.isAPrecedent());
    Assertions.assertFalse(guide.isASuivant());
    guide.sectionPrecedente();
    Assertions.assertEquals("default", guide.getSectionCourante().getId());
    // admin-audit has a previous section but no next one, so moving forward stays on it.
    guide.naviguerVers("admin-audit");
    Assertions.assertTrue(guide.isAPrecedent());
    Assertions.assertFalse(guide.isASuivant());
    guide.sectionSuivante();
    Assertions.assertEquals("admin-audit", guide.getSectionCourante().getId());
    guide.naviguerVers("premiers-pas-connexion");
    Assertions.assertFalse(guide.isAPrecedent());
    // Marking the same section twice counts once.
    guide.marquerCommeLu();
    guide.marquerCommeLu();
    Assertions.assertEquals(1, guide.getSectionsLues());
    // A blank search term gives no results.
    guide.setTermeRecherche("  ");
    Assertions.assertTrue(guide.getResultatsRecherche().isEmpty());
  }

  @Test
  @TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
  void rolesCreerFiltrerVoirEtSelectionner() {
    PageJsf page = new PageJsf("/pages/super-admin/roles.xhtml");
    contient(page, "id=\"roles:total\">0<", "Aucun rôle");
    // An empty name is refused and the total stays at 0.
    page.envoyer("roles", "roles:creer", "roles:nom", "", "roles:type_input", "PERSONNALISE");
    contient(page, "id=\"roles:total\">0<");
    page.envoyer("roles", "roles:creer", "roles:nom", "Trésorier adjoint", "roles:description", "Aide le trésorier",
        "roles:type_input", "PERSONNALISE", "roles:permissions", "COMPTABILITE");
    page.envoyer("roles", "roles:creer", "roles:nom", "Observateur", "roles:description", "Lecture seule",
        "roles:type_input", "TEMPORAIRE", "roles:permissions", "CONSULTATION");
    // The code is derived from the name: "Trésorier adjoint" becomes "TR_SORIER_ADJOINT", with "é"
    // and the space each replaced by an underscore. The creator is shown as "Utilisateur Courant".
    contient(page, "id=\"roles:total\">2<", "TR_SORIER_ADJOINT", "Utilisateur Courant");
    // "lecture" matches the second role's description "Lecture seule", together with the ACTIF
    // status filter.
    page.envoyer("roles", "roles:filtrer", "roles:filtreNom", "lecture", "roles:filtreType_input", "", "roles:filtreStatut_input", "ACTIF");
    contient(page, "OBSERVATEUR");
    Assertions.assertFalse(page.html().contains("TR_SORIER_ADJOINT"));
    page.envoyer("roles", "roles:reinitialiserFiltres");
    contient(page, "TR_SORIER_ADJOINT", "OBSERVATEUR");
    page.envoyer("roles", "roles:liste:0:voir");
    // Viewing row 0 selects the first role and lists its permission under its label.
    contient(page, "Rôle sélectionné : Trésorier adjoint", "Comptabilité<br");
    page.envoyer("roles", "roles:liste:1:modifier");
    contient(page, "Rôle sélectionné : Observateur");
  }
}
