package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.not;

import dev.lions.unionflow.client.dto.FormulaireDTO;
import dev.lions.unionflow.client.dto.SouscriptionDTO;
import dev.lions.unionflow.client.dto.SouscriptionDTO.StatutSouscription;
import dev.lions.unionflow.client.service.FormulaireService;
import dev.lions.unionflow.client.service.SouscriptionService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.ClaimType;
import io.quarkus.test.security.oidc.OidcSecurity;
import io.restassured.response.Response;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/** Souscription de l'organisation, catalogue des formulaires et leur administration, par les vraies pages. */
@QuarkusTest
class SouscriptionTest {

  static final UUID ORGANISATION = UUID.fromString("00000000-0000-0000-0000-000000000010");

  @InjectMock @RestClient SouscriptionService souscriptionService;

  @InjectMock @RestClient FormulaireService formulaireService;

  FormulaireDTO starter = plan("Starter", 50, 5000, 54000);
  FormulaireDTO standard = plan("Standard", 200, 15000, 150000);
  FormulaireDTO premium = plan("Premium", 1000, 40000, 400000);

  static FormulaireDTO plan(String nom, int quota, int mensuel, int annuel) {
    FormulaireDTO f = new FormulaireDTO();
    f.setId(UUID.randomUUID());
    f.setNom(nom);
    f.setQuotaMaxMembres(quota);
    f.setPrixMensuel(BigDecimal.valueOf(mensuel));
    f.setPrixAnnuel(BigDecimal.valueOf(annuel));
    return f;
  }

  static SouscriptionDTO souscription(int membres, int quota, int joursRestants) {
    SouscriptionDTO s = new SouscriptionDTO();
    s.setOrganisationId(ORGANISATION);
    s.setFormulaireNom("Starter");
    s.setStatut(StatutSouscription.ACTIVE);
    s.setDateDebut(LocalDate.now().minusDays(300));
    s.setDateFin(LocalDate.now().plusDays(joursRestants));
    s.setMembresActuels(membres);
    s.setQuotaMaxMembres(quota);
    return s;
  }

  @BeforeEach
  void donnees() {
    Mockito.when(formulaireService.listerActifs()).thenReturn(List.of(starter, standard, premium));
    Mockito.when(formulaireService.listerPopulaires()).thenReturn(List.of(standard));
    Mockito.when(formulaireService.listerTous()).thenReturn(new java.util.ArrayList<>(List.of(starter, standard)));
  }

  static String viewState(String html) {
    Matcher m = Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(html);
    if (!m.find()) throw new AssertionError("ViewState absent");
    return m.group(1);
  }

  /** Cookies de la session HTTP ouverte par la première page */
  java.util.Map<String, String> session;

  Response ouvrir(String url) {
    Response page = given().get(url);
    session = page.getCookies();
    return page;
  }

  /** Clique un bouton (non ajax) du formulaire d'une page déjà ouverte */
  Response cliquer(Response page, String url, String form, String bouton, String... champs) {
    var requete = given().cookies(session).redirects().follow(false)
        .formParam(form + "_SUBMIT", "1").formParam(bouton, "")
        .formParam("jakarta.faces.ViewState", viewState(page.asString()));
    for (int i = 0; i < champs.length; i += 2) requete.formParam(champs[i], champs[i + 1]);
    return requete.post(url);
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = @Claim(key = "entite", type = ClaimType.JSON_OBJECT,
      value = "{\"id\":\"00000000-0000-0000-0000-000000000010\",\"nom\":\"AJE\"}"))
  void adminVoitLaSouscriptionDeSonOrganisationEtSesAlertes() {
    SouscriptionDTO active = souscription(46, 50, 20);
    Mockito.when(souscriptionService.listerToutes(ORGANISATION, 0, 100)).thenReturn(List.of(active));
    Mockito.when(souscriptionService.obtenirActive(ORGANISATION)).thenReturn(active);
    String url = "/pages/secure/souscription/index.xhtml";
    Response page = ouvrir(url);
    page.then().statusCode(200)
        .body(containsString("Attention: quota bientôt atteint (46/50)"))
        .body(containsString("Souscription expire bientôt"))
        .body(containsString("Votre souscription expire dans 20 jour(s)"))
        .body(containsString("Quota bientôt atteint"))
        .body(containsString("/pages/secure/souscription/formulaires.xhtml"))
        .body(containsString("nouveau membre accepté : oui"));
    // Chaque bascule change son propre drapeau
    cliquer(page, url, "souscription", "souscription:notifQuota").then().statusCode(200);
    org.junit.jupiter.api.Assertions.assertFalse(active.isNotificationQuotaAtteint());
    org.junit.jupiter.api.Assertions.assertTrue(active.isNotificationExpiration());
    for (String bouton : new String[] {"upgrade", "changer", "renouveler"}) {
      cliquer(page, url, "souscription", "souscription:" + bouton).then().statusCode(302)
          .header("Location", endsWith("/pages/secure/souscription/formulaires.xhtml"));
    }
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = @Claim(key = "entite", type = ClaimType.JSON_OBJECT,
      value = "{\"id\":\"00000000-0000-0000-0000-000000000010\"}"))
  void quotaAtteintRefuseUnNouveauMembre() {
    SouscriptionDTO pleine = souscription(50, 50, 200);
    Mockito.when(souscriptionService.listerToutes(ORGANISATION, 0, 100)).thenReturn(List.of(pleine));
    given().get("/pages/secure/souscription/index.xhtml").then().statusCode(200)
        .body(containsString("Quota maximum atteint (50 membres)"))
        .body(containsString("Vous ne pouvez plus accepter de nouveaux membres"))
        .body(not(containsString("Quota bientôt atteint")))
        .body(not(containsString("expire bientôt")))
        .body(containsString("nouveau membre accepté : non"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
  void sansOrganisationAucuneSouscriptionActive() {
    given().get("/pages/secure/souscription/index.xhtml").then().statusCode(200)
        .body(containsString("Aucune souscription active"));
    Mockito.verifyNoInteractions(souscriptionService);
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void catalogueFiltresPrixEtComparaison() {
    String url = "/pages/secure/souscription/formulaires.xhtml";
    Response page = ouvrir(url);
    page.then().statusCode(200)
        .body(containsString("Formulaires populaires :\n        Standard"))
        .body(containsString("5,000 XOF/mois"))
        .body(containsString("40,000 XOF/mois"))
        .body(containsString("<td role=\"gridcell\">Premium</td><td role=\"gridcell\">oui</td>"));
    // Annuel, 51 à 200 membres : seul Standard reste, avec son économie
    cliquer(page, url, "catalogue", "catalogue:filtrer",
            "catalogue:facturation", "ANNUEL", "catalogue:categorie_input", "MEDIUM")
        .then().statusCode(200)
        .body(containsString("150,000 XOF/an"))
        .body(containsString("Économisez 17%"))
        .body(not(containsString("54,000 XOF/an")))
        .body(not(containsString("400,000 XOF/an")));
    // Budget : seuls les plans sous 20 000 par mois ; réinitialiser les rend tous
    String[] budget = {"catalogue:facturation", "MENSUEL", "catalogue:categorie_input", "ALL", "catalogue:budgetMax", "20000"};
    cliquer(page, url, "catalogue", "catalogue:filtrer", budget)
        .then().body(not(containsString("40,000 XOF/mois"))).body(containsString("15,000 XOF/mois"));
    cliquer(page, url, "catalogue", "catalogue:reinitialiser", budget)
        .then().body(containsString("40,000 XOF/mois"));
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void choisirUnPlanEtVoirSesDetails() {
    String url = "/pages/secure/souscription/formulaires.xhtml";
    Response page = ouvrir(url);
    // Sans plan choisi, on reste sur le catalogue
    cliquer(page, url, "catalogue", "catalogue:proceder").then().statusCode(200)
        .body(containsString("Comparaison des fonctionnalités"));
    cliquer(page, url, "catalogue", "catalogue:proceder", "catalogue:facturation", "ANNUEL",
            "catalogue:formulaires_selection", premium.getId().toString())
        .then().statusCode(302)
        .header("Location", containsString("/pages/secure/souscription/checkout.xhtml?formulaire=" + premium.getId()))
        .header("Location", containsString("facturation=ANNUEL"));
    cliquer(page, url, "catalogue", "catalogue:comparaison:1:details").then().statusCode(302)
        .header("Location", containsString("/pages/secure/souscription/details.xhtml?id=" + standard.getId()));
    given().get("/pages/secure/souscription/checkout.xhtml?formulaire=abc&facturation=ANNUEL")
        .then().body(containsString("<span id=\"formulaire\">abc</span>"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
  void superAdminGereLesFormulairesEnMemoire() {
    String url = "/pages/super-admin/formulaires.xhtml";
    Response page = ouvrir(url);
    page.then().statusCode(200).body(containsString("2 formulaire(s) ; 127 souscriptions"))
        .body(containsString("Actif avec souscriptions")).body(containsString("Désactiver (souscriptions)"));
    // Nouveau formulaire : refusé tant que le nom manque
    page = cliquer(page, url, "liste", "liste:nouveau");
    page.then().body(containsString("requis.")).body(containsString("disabled"));
    String[] champs = {"edition:quota", "10", "edition:prixMensuel", "1000", "edition:prixAnnuel", "10000"};
    cliquer(page, url, "edition", "edition:enregistrer", champs).then().statusCode(200);
    page = given().cookies(session).get(url);
    page.then().body(containsString("2 formulaire(s)")).body(containsString("requis."));
    String[] valides = {"edition:nom", "Solidaire", "edition:quota", "10", "edition:prixMensuel", "1000", "edition:prixAnnuel", "10000"};
    // La saisie (mise à jour à la frappe) rend le formulaire valide, puis il s'enregistre
    page = cliquer(page, url, "edition", "edition:saisie", valides);
    page.then().body(not(containsString("requis.")));
    page = cliquer(page, url, "edition", "edition:enregistrer", valides);
    page.then().body(containsString("3 formulaire(s)")).body(containsString("Solidaire"));
    // Éditer puis annuler ne change rien ; éditer et enregistrer remplace
    page = cliquer(page, url, "liste", "liste:formulaires:0:editer");
    page = cliquer(page, url, "edition", "edition:annuler", "edition:nom", "Ignoré");
    page.then().body(not(containsString("Ignoré")));
    page = cliquer(page, url, "liste", "liste:formulaires:0:editer");
    page = cliquer(page, url, "edition", "edition:enregistrer", "edition:nom", "Starter Plus",
        "edition:quota", "60", "edition:prixMensuel", "6000", "edition:prixAnnuel", "60000");
    page.then().body(containsString("Starter Plus")).body(containsString("60,000 XOF"));
    // Dupliquer, supprimer (Standard a des souscriptions : désactivé), basculer l'activité
    page = cliquer(page, url, "liste", "liste:formulaires:1:dupliquer");
    page = cliquer(page, url, "edition", "edition:enregistrer", "edition:nom", "Standard (Copie)",
        "edition:quota", "200", "edition:prixMensuel", "15000", "edition:prixAnnuel", "150000");
    page.then().body(containsString("4 formulaire(s)")).body(containsString("Standard (Copie)"));
    page = cliquer(page, url, "liste", "liste:formulaires:1:supprimer");
    page.then().body(containsString("4 formulaire(s)"));
    org.junit.jupiter.api.Assertions.assertFalse(standard.isActif());
    page = cliquer(page, url, "liste", "liste:formulaires:0:supprimer");
    page.then().body(containsString("3 formulaire(s)")).body(not(containsString("Starter Plus")));
    cliquer(page, url, "liste", "liste:formulaires:0:activer");
    org.junit.jupiter.api.Assertions.assertTrue(standard.isActif());
  }
}
