/*
 * These tests drive the real report pages through PageJsf while the analytics, member,
 * contribution and event REST clients are Mockito mocks. The first two tests check that the
 * analysis panel derives its counts, amounts, objectives and breakdowns from the mocked lists and
 * KPI maps, and that changing the period reloads them. The report tests share genererDeuxRapports,
 * which builds a history of two reports. They then open, download, regenerate or look up a report
 * on the details page, following the redirect that the list page returns.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AnalyticsService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.EvenementService;
import dev.lions.unionflow.client.service.MembreService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/** Rapports et détail d'un rapport, par les vraies pages (clients REST simulés). */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
class RapportsTest {

  static final String LISTE = "/pages/secure/rapport/liste.xhtml";
  static final String DETAILS = "/pages/secure/rapport/details.xhtml";

  @InjectMock @RestClient AnalyticsService analyticsService;
  @InjectMock @RestClient MembreService membreService;
  @InjectMock @RestClient CotisationService cotisationService;
  @InjectMock @RestClient EvenementService evenementService;

  /** Vérifie que la page contient chaque texte (cellules de tables sans leur rôle) */
  private static void contient(PageJsf page, String... textes) {
    // The rendered table cells carry role="gridcell", so it is removed to let the expected
    // fragments be written as bare <td> cells.
    String html = page.html().replace(" role=\"gridcell\"", "");
    for (String texte : textes) {
      Assertions.assertTrue(html.contains(texte), texte);
    }
  }

  /**
   * Only the status is set, because the breakdown and active count in these tests depend on status
   * alone.
   */
  private static MembreDTO membre(String statut) {
    MembreDTO m = new MembreDTO();
    m.setStatut(statut);
    return m;
  }

  @Test
  void indicateursKpisObjectifsEtRepartitionCalculesDesListes() {
    // Five members, three ACTIVE: the page must show 5 in total, and the breakdown must give
    // Active 3 of 5 = 60 % and Inactive 1 of 5 = 20 %.
    Mockito.when(membreService.listerTous()).thenReturn(List.of(
        membre("ACTIF"), membre("ACTIF"), membre("ACTIF"), membre("INACTIF"), membre("SUSPENDU")));
    CotisationDTO payee = new CotisationDTO();
    payee.setStatut("PAYEE");
    payee.setMontantPaye(new BigDecimal("1500000"));
    // Only the paid contribution carries an amount, so the collected total is 1,500,000, expected
    // as "1.5M FCFA". The second DTO is empty and contributes nothing.
    Mockito.when(cotisationService.listerToutes(0, 1000)).thenReturn(List.of(payee, new CotisationDTO()));
    // Réponse paginée de 4 clés pour 2 événements
    Mockito.when(evenementService.listerTous(0, 1000, "dateCreation", "desc"))
        .thenReturn(Map.of("data", List.of(Map.of(), Map.of()), "total", 2, "page", 0, "size", 1000));
    // The KPI and evolution maps feed the KPI table: active members 3 with +50.0 % rendered as
    // HAUSSE, and the -20.0 evolution for events shown as "-20.0 %".
    Mockito.when(analyticsService.obtenirTousLesKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_MEMBRES_ACTIFS", 3));
    Mockito.when(analyticsService.obtenirEvolutionsKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_MEMBRES_ACTIFS", 50.0, "NOMBRE_EVENEMENTS_ORGANISES", -20.0));

    // The expected objective rows pair each value with its target and a whole-number rate: 5 of 6
    // gives 83, and 2 of 2 gives 100.
    PageJsf page = new PageJsf(LISTE);
    contient(page, "<span id=\"analyses:membres\">5</span>",
        "<span id=\"analyses:evenements\">2</span>", "-20.0 %", "1.5M FCFA",
        "<td>Membres Actifs</td><td>3</td><td>50.0 % (HAUSSE)</td>",
        "<td>Nouveaux Membres</td><td>5</td><td>6</td><td>83</td>",
        "<td>Événements Organisés</td><td>2</td><td>2</td><td>100</td>",
        "<td>Membres Actifs</td><td>3</td><td>60</td>", "<td>Membres Inactifs</td><td>1</td><td>20</td>");

    // Plus de 1000 cotisations et événements : toutes les pages de cotisations, le total des événements
    CotisationDTO petite = new CotisationDTO();
    petite.setStatut("PAYEE");
    petite.setMontantPaye(new BigDecimal("1000"));
    // The page-0 stub is replaced by a full page of 1000 contributions. A full page must make the
    // page request page 1. On the first load, page 1 was unstubbed and Mockito returned an empty
    // list.
    Mockito.when(cotisationService.listerToutes(0, 1000)).thenReturn(Collections.nCopies(1000, petite));
    // Page 1 holds the 1,500,000 contribution, so the total becomes 1000 × 1000 + 1,500,000 =
    // 2,500,000, expected as "2.5M FCFA".
    Mockito.when(cotisationService.listerToutes(1, 1000)).thenReturn(List.of(payee));
    // The event count must come from the "total" key (1500), not from the two entries in "data".
    Mockito.when(evenementService.listerTous(0, 1000, "dateCreation", "desc"))
        .thenReturn(Map.of("data", List.of(Map.of(), Map.of()), "total", 1500, "page", 0, "size", 1000));
    // Refreshing reloads every source, so the stubs above take effect on the same page.
    page.clic("analyses:actualiser");
    contient(page, "<span id=\"analyses:evenements\">1500</span>", "2.5M FCFA",
        "<td>Événements Organisés</td><td>1500</td><td>1800</td><td>83</td>");
  }

  @Test
  void periodeRapideEnvoieLaPeriodeDeLApiEtRecharge() {
    PageJsf page = new PageJsf(LISTE);
    // Each pair maps a quick-period value picked in the UI to the period name the analytics API
    // must receive.
    String[][] correspondances = {{"7_JOURS", "SEPT_DERNIERS_JOURS"}, {"3_MOIS", "TROIS_DERNIERS_MOIS"},
        {"6_MOIS", "SIX_DERNIERS_MOIS"}, {"ANNEE_COURANTE", "CETTE_ANNEE"}, {"30_JOURS", "TRENTE_DERNIERS_JOURS"}};
    for (String[] c : correspondances) {
      // The stub returns a map keyed by the API name itself, so that name is the row label the
      // check expects.
      Mockito.when(analyticsService.obtenirTousLesKPI(c[1], null)).thenReturn(Map.of(c[1], 1));
      Mockito.when(analyticsService.obtenirEvolutionsKPI(c[1], null)).thenReturn(Map.of(c[1], 5.0));
      // The period is changed by an AJAX valueChange, with no separate refresh click.
      page.ajax("analyses", "analyses:periode", "valueChange", "analyses:periode_input", c[0]);
      contient(page, "<td>" + c[1] + "</td><td>1</td><td>5.0 % (HAUSSE)</td>");
    }
    // After the loop, this stub replaces the earlier thirty-day stub, so the final refresh shows 9
    // organised events.
    Mockito.when(analyticsService.obtenirTousLesKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_EVENEMENTS_ORGANISES", 9));
    page.clic("analyses:actualiser", "analyses:periode_input", "30_JOURS");
    contient(page, "<td>Événements Organisés</td><td>9</td>", "Données actualisées avec succès.");
  }

  /** Génère deux rapports ; le dernier est en tête de l'historique */
  private static PageJsf genererDeuxRapports() {
    PageJsf page = new PageJsf(LISTE);
    page.clic("rapports:generer", "rapports:type_input", "MEMBRES", "rapports:periodeRapport_input", "7_JOURS");
    page.clic("rapports:generer", "rapports:type_input", "FINANCIER", "rapports:periodeRapport_input", "ANNEE_COURANTE");
    String html = page.html().replace(" role=\"gridcell\"", "");
    // Newest-first order: the financial report, generated second, must appear above the members
    // report.
    Assertions.assertTrue(html.indexOf("<td>Rapport Financier</td>") < html.indexOf("<td>Rapport Membres</td>"));
    contient(page, "<td>Année en cours</td><td>Utilisateur Actuel</td><td>EN_COURS</td>", "Rapport en cours de génération.");
    return page;
  }

  @Test
  void rapportGenereOuvertPuisRetourAuxRapports() {
    PageJsf liste = genererDeuxRapports();
    // Row 0 is the financial report, because the newest report heads the history.
    liste.clic("rapports:historique:0:voir");
    // The view action answers with a partial-response redirect to the details page, not with the
    // details HTML.
    contient(liste, "<redirect url=\"" + DETAILS);
    PageJsf details = liste.ouvrir(DETAILS);
    contient(details, "Rapport Financier", "EN_COURS", "Année en cours");
    details.clic("rapport:retour");
    contient(details, "<redirect url=\"" + LISTE);
  }

  @Test
  void telechargementEtExportAffichentLeursMessages() {
    PageJsf liste = genererDeuxRapports();
    // Row 1 is the members report.
    liste.clic("rapports:historique:1:telecharger");
    contient(liste, "Le téléchargement du rapport va commencer.");
    liste.clic("analyses:exporter");
    contient(liste, "export des données va commencer.");
    liste.clic("rapports:historique:0:voir");
    PageJsf details = liste.ouvrir(DETAILS);
    // The opened report is still EN_COURS, so downloading it from the details page gives the "not
    // yet available" message.
    details.clic("rapport:telecharger");
    contient(details, "pas encore disponible au téléchargement.");
  }

  @Test
  void regenererDepuisLesDetailsMontreLeRapportEnRegeneration() {
    PageJsf liste = genererDeuxRapports();
    // Row 1 opens the members report. Regenerating it must move its status to EN_GENERATION.
    liste.clic("rapports:historique:1:voir");
    PageJsf details = liste.ouvrir(DETAILS);
    details.clic("rapport:regenerer");
    contient(details, "Rapport Membres", "EN_GENERATION", "est en cours de régénération");
    // Neither failure message may appear alongside the success message.
    Assertions.assertFalse(details.html().contains("Impossible de régénérer") || details.html().contains("Rapport non trouvé"));
    // l'actualisation garde l'historique des rapports générés
    contient(liste.ouvrir(LISTE), "<td>Rapport Financier</td>", "<td>Rapport Membres</td>", "<td>EN_GENERATION</td>");
  }

  @Test
  void rapportInconnuDonneLAvertissementDuBean() {
    // A random id matches no generated report, so the page must warn and leave out the
    // rapport:fiche block.
    PageJsf details = new PageJsf(DETAILS + "?id=" + UUID.randomUUID());
    contient(details, "Rapport non trouvé");
    Assertions.assertFalse(details.html().contains("rapport:fiche"));
  }
}
