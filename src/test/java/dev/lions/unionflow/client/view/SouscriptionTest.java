/*
 * These tests drive the subscription page, the plan catalogue, checkout and the super-admin plan
 * page through PageJsf, with the subscription and plan REST clients mocked. A @BeforeEach stubs
 * the plan lists with three plans. Each test that needs a live subscription calls active, which
 * stubs the organisation's paginated list. The admin tests carry an OIDC "entite" claim whose id
 * is ORGANISATION, which ties the logged-in admin to the mocked subscriptions. Several assertions
 * read DTO flags after a click, because the page changes the same instances the mocks return.
 */
package dev.lions.unionflow.client.view;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lions.unionflow.client.dto.FormulaireDTO;
import dev.lions.unionflow.client.dto.SouscriptionDTO;
import dev.lions.unionflow.client.service.FormulaireService;
import dev.lions.unionflow.client.service.SouscriptionService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.ClaimType;
import io.quarkus.test.security.oidc.OidcSecurity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/** Souscription de l'organisation, catalogue des formulaires et leur administration, par les vraies pages. */
@QuarkusTest
class SouscriptionTest {

  /**
   * This must match the id in the "entite" claim of the admin tests, or the page would look up
   * another organisation.
   */
  static final UUID ORGANISATION = UUID.fromString("00000000-0000-0000-0000-000000000010");
  static final String SOUSCRIPTION = "/pages/secure/souscription/index.xhtml";
  static final String CATALOGUE = "/pages/secure/souscription/formulaires.xhtml";

  @InjectMock @RestClient SouscriptionService souscriptionService;

  @InjectMock @RestClient FormulaireService formulaireService;

  /**
   * The annual prices are below twelve monthly prices. For Standard, 150,000 against 12 × 15,000 =
   * 180,000 saves 30,000, about 16.7 %, and the catalogue is expected to show "Économisez 17%".
   */
  FormulaireDTO starter = plan("Starter", 50, 5000, 54000);
  FormulaireDTO standard = plan("Standard", 200, 15000, 150000);
  FormulaireDTO premium = plan("Premium", 1000, 40000, 400000);

  /**
   * Each call draws a random id, and JUnit creates a new instance for each test, so plan ids
   * differ between tests. Assertions therefore build URLs from getId().
   */
  static FormulaireDTO plan(String nom, int quota, int mensuel, int annuel) {
    FormulaireDTO f = new FormulaireDTO();
    f.setId(UUID.randomUUID());
    f.setNom(nom);
    f.setQuotaMaxMembres(quota);
    f.setPrixMensuel(BigDecimal.valueOf(mensuel));
    f.setPrixAnnuel(BigDecimal.valueOf(annuel));
    return f;
  }

  /** Souscription active de l'organisation, mise à disposition par le client REST simulé */
  SouscriptionDTO active(int membres, int quota, int joursRestants) {
    SouscriptionDTO s = new SouscriptionDTO();
    s.setOrganisationId(ORGANISATION);
    s.setFormulaireNom("Starter");
    s.setStatut(SouscriptionDTO.StatutSouscription.ACTIVE);
    s.setDateFin(LocalDate.now().plusDays(joursRestants));
    s.setMembresActuels(membres);
    s.setQuotaMaxMembres(quota);
    Mockito.when(souscriptionService.listerToutes(ORGANISATION, 0, 100)).thenReturn(List.of(s));
    return s;
  }

  @BeforeEach
  void formulaires() {
    Mockito.when(formulaireService.listerActifs()).thenReturn(List.of(starter, standard, premium));
    Mockito.when(formulaireService.listerPopulaires()).thenReturn(List.of(standard));
    // listerTous returns a mutable ArrayList holding only Starter and Standard, which is where the
    // super-admin page's count of 2 comes from.
    Mockito.when(formulaireService.listerTous()).thenReturn(new ArrayList<>(List.of(starter, standard)));
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = @Claim(key = "entite", type = ClaimType.JSON_OBJECT,
      value = "{\"id\":\"00000000-0000-0000-0000-000000000010\"}"))
  void adminVoitLaSouscriptionDeSonOrganisationEtSesAlertes() {
    // 46 of 50 members with 20 days left must trigger both the near-quota and the expiry warnings.
    SouscriptionDTO s = active(46, 50, 20);
    // The page receives the same instance, so the flag checks below read its changes directly.
    Mockito.when(souscriptionService.obtenirActive(ORGANISATION)).thenReturn(s);
    PageJsf page = new PageJsf(SOUSCRIPTION);
    String html = page.html();
    for (String attendu : new String[] {"Attention: quota bientôt atteint (46/50)", "ui-progressbar-warning",
        "Votre souscription expire dans 20 jour(s)", "Vous approchez de votre limite (46/50)",
        "Renouveler maintenant", "Upgrader le plan", "nouveau membre accepté : oui"}) {
      assertTrue(html.contains(attendu), attendu);
    }
    // Chaque bascule change son propre drapeau
    page.envoyer("souscription", "souscription:notifQuota");
    assertFalse(s.isNotificationQuotaAtteint());
    assertTrue(s.isNotificationExpiration());
    for (String bouton : new String[] {"upgrade", "changer", "renouveler"}) {
      // Upgrade, change and renew must each answer with a 302 redirect to the catalogue.
      page.envoyer("souscription", "souscription:" + bouton);
      page.reponse.then().statusCode(302).header("Location", endsWith(CATALOGUE));
    }
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  @OidcSecurity(claims = @Claim(key = "entite", type = ClaimType.JSON_OBJECT,
      value = "{\"id\":\"00000000-0000-0000-0000-000000000010\"}"))
  void quotaAtteintSansActiveDeLApiRefuseUnNouveauMembre() {
    // obtenirActive is not stubbed, so the mock returns null and the page must use the ACTIVE
    // entry from the organisation's list. With 50 of 50 members, the quota is full. With 200 days
    // left, no expiry warning appears.
    active(50, 50, 200);
    String html = new PageJsf(SOUSCRIPTION).html();
    assertTrue(html.contains("Quota maximum atteint (50 membres)"));
    assertTrue(html.contains("Vous ne pouvez plus accepter de nouveaux membres"));
    assertTrue(html.contains("nouveau membre accepté : non"));
    assertFalse(html.contains("Quota bientôt atteint") || html.contains("expire bientôt"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
  void sansOrganisationAucuneSouscriptionActive() {
    assertTrue(new PageJsf(SOUSCRIPTION).html().contains("Aucune souscription active"));
    Mockito.verifyNoInteractions(souscriptionService);
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void catalogueFiltresPrixEtComparaison() {
    PageJsf page = new PageJsf(CATALOGUE);
    String html = page.html();
    // Only Standard is stubbed as popular, so it alone follows the label.
    assertTrue(html.contains("Formulaires populaires :\n        Standard"));
    // Monthly prices are formatted with a comma as the thousands separator, from Starter's 5,000
    // up to Premium's 40,000.
    assertTrue(html.contains("5,000 XOF/mois") && html.contains("40,000 XOF/mois"));
    assertTrue(html.contains("<td role=\"gridcell\">Premium</td><td role=\"gridcell\">oui</td>"));
    // Annuel, 51 à 200 membres : seul Standard reste, avec son économie
    html = page.envoyer("catalogue", "catalogue:filtrer", "catalogue:facturation", "ANNUEL",
        "catalogue:categorie_input", "MEDIUM");
    assertTrue(html.contains("150,000 XOF/an") && html.contains("Économisez 17%"));
    assertFalse(html.contains("54,000 XOF/an") || html.contains("400,000 XOF/an"));
    // Budget : seuls les plans sous 20 000 par mois ; réinitialiser les rend tous
    String[] budget = {"catalogue:facturation", "MENSUEL", "catalogue:categorie_input", "ALL", "catalogue:budgetMax", "20000"};
    html = page.envoyer("catalogue", "catalogue:filtrer", budget);
    assertTrue(html.contains("15,000 XOF/mois") && !html.contains("40,000 XOF/mois"));
    // The reset posts the same budget fields, yet Premium returns, so resetting must ignore the
    // submitted filters.
    assertTrue(page.envoyer("catalogue", "catalogue:reinitialiser", budget).contains("40,000 XOF/mois"));
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void choisirUnPlanEtVoirSesDetails() {
    PageJsf page = new PageJsf(CATALOGUE);
    // Sans plan choisi, on reste sur le catalogue
    assertTrue(page.envoyer("catalogue", "catalogue:proceder").contains("Comparaison des fonctionnalités"));
    // Selecting Premium with annual billing must redirect to checkout, carrying the plan id and
    // billing mode as query parameters.
    page.envoyer("catalogue", "catalogue:proceder", "catalogue:facturation", "ANNUEL",
        "catalogue:formulaires_selection", premium.getId().toString());
    page.reponse.then().statusCode(302).header("Location",
        endsWith("/pages/secure/souscription/checkout.xhtml?formulaire=" + premium.getId() + "&facturation=ANNUEL"));
    // Row 1 of the comparison table is Standard, so its details link must carry Standard's id.
    page.envoyer("catalogue", "catalogue:comparaison:1:details");
    page.reponse.then().statusCode(302)
        .header("Location", endsWith("/pages/secure/souscription/details.xhtml?id=" + standard.getId()));
    // Checkout echoes its query parameters as given: "abc" is not a UUID, yet it is still
    // displayed.
    new PageJsf("/pages/secure/souscription/checkout.xhtml?formulaire=abc&facturation=ANNUEL").reponse.then()
        .body(containsString("<span id=\"formulaire\">abc</span>"))
        .body(containsString("<span id=\"facturation\">ANNUEL</span>"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
  void superAdminGereLesFormulairesEnMemoire() {
    // The page lists the two plans from listerTous.
    PageJsf page = new PageJsf("/pages/super-admin/formulaires.xhtml");
    assertTrue(page.html().contains("2 formulaire(s) ; 127 souscriptions"));
    assertTrue(page.html().contains("Désactiver (souscriptions)"));
    // Nouveau formulaire : sans nom il reste invalide et Enregistrer (désactivé) n'ajoute rien
    assertTrue(page.envoyer("liste", "liste:nouveau").contains("requis."));
    String[] champs = {"edition:quota", "10", "edition:prixMensuel", "1000", "edition:prixAnnuel", "10000"};
    // Saving without a name must leave the count at 2.
    String html = page.envoyer("edition", "edition:enregistrer", champs);
    assertTrue(html.contains("2 formulaire(s)") && html.contains("requis."));
    // La saisie du nom (ajax à la frappe) le rend valide, puis il s'enregistre
    assertFalse(page.ajax("edition", "edition:nom", "keyup", "edition:nom", "Solidaire").contains("requis."));
    html = page.envoyer("edition", "edition:enregistrer", champs);
    assertTrue(html.contains("3 formulaire(s)") && html.contains("Solidaire"));
    // Éditer puis annuler ne change rien ; éditer et enregistrer remplace
    page.envoyer("liste", "liste:formulaires:0:editer");
    assertFalse(page.envoyer("edition", "edition:annuler", "edition:nom", "Ignoré").contains("Ignoré"));
    page.envoyer("liste", "liste:formulaires:0:editer");
    // Editing row 0 (Starter) and saving replaces it. The annual price 60000 appears formatted as
    // "60,000 XOF".
    html = page.envoyer("edition", "edition:enregistrer", "edition:nom", "Starter Plus",
        "edition:quota", "60", "edition:prixMensuel", "6000", "edition:prixAnnuel", "60000");
    assertTrue(html.contains("Starter Plus") && html.contains("60,000 XOF"));
    // Dupliquer puis enregistrer ajoute la copie
    assertTrue(page.envoyer("liste", "liste:formulaires:1:dupliquer").contains("Standard (Copie)"));
    assertTrue(page.envoyer("edition", "edition:enregistrer", "edition:nom", "Standard (Copie)", "edition:quota", "200",
        "edition:prixMensuel", "15000", "edition:prixAnnuel", "150000").contains("4 formulaire(s)"));
    // Standard a des souscriptions : désactivé et non supprimé ; Starter Plus est supprimé
    assertTrue(page.envoyer("liste", "liste:formulaires:1:supprimer").contains("4 formulaire(s)"));
    assertFalse(standard.isActif());
    // Row 0 is Starter Plus, which is removed, leaving 3 plans.
    html = page.envoyer("liste", "liste:formulaires:0:supprimer");
    assertTrue(html.contains("3 formulaire(s)") && !html.contains("Starter Plus"));
    // With Starter Plus gone, row 0 is now Standard, and activating it sets its flag back to true.
    page.envoyer("liste", "liste:formulaires:0:activer");
    assertTrue(standard.isActif());
  }
}
