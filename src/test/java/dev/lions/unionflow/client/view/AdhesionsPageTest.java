/*
 * Exercises the admin membership-request page end to end: each test loads the page through
 * PageJsf, clicks its buttons with form parameters, and checks both the rendered HTML and the
 * calls made on the mocked AdhesionService, MembreService and AssociationService. donnees rebuilds
 * three requests, one each in EN_ATTENTE, APPROUVEE and PAYEE, so every per-status action set
 * appears in one table, and stats supplies the KPI map. Status filtering and the waiting-only view
 * go to the service, while the member-name and date filters work on the rows already loaded.
 * Server refusals are simulated with WebApplicationException so the page's error messages can be
 * checked.
 */
package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.AdhesionDTO;
import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AdhesionService;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import jakarta.ws.rs.WebApplicationException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Demandes d'adhésion (AdhesionsBean) : liste, KPI, filtres, création, approbation, rejet, paiement. */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
class AdhesionsPageTest {

  /**
   * MEMBRE and ORG are the values picked in the creation form and then expected on the captured
   * DTO.
   */
  static final String URL = "/pages/admin/adhesions.xhtml";
  static final UUID MEMBRE = UUID.fromString("00000000-0000-0000-0000-000000000101");
  static final UUID ORG = UUID.fromString("00000000-0000-0000-0000-000000000010");

  /**
   * Each REST client is replaced by a Mockito mock; unstubbed calls return null or empty defaults.
   */
  @InjectMock @RestClient AdhesionService adhesionService;
  @InjectMock @RestClient MembreService membreService;
  @InjectMock @RestClient AssociationService associationService;

  /**
   * Rebuilt before each test, so one test's edits never reach the next.
   */
  AdhesionDTO attente, approuvee, payee;

  /**
   * The id argument must be exactly three digits to complete the twelve-digit last UUID group:
   * "301" gives ...000000000301 and the reference "ADH-301".
   */
  static AdhesionDTO adhesion(String id, String nom, String statut, String date, int frais, int paye) {
    AdhesionDTO a = new AdhesionDTO();
    a.setId(UUID.fromString("00000000-0000-0000-0000-000000000" + id));
    a.setNumeroReference("ADH-" + id);
    a.setNomMembre(nom);
    a.setStatut(statut);
    a.setDateDemande(LocalDate.parse(date));
    a.setFraisAdhesion(BigDecimal.valueOf(frais));
    a.setMontantPaye(BigDecimal.valueOf(paye));
    return a;
  }

  @BeforeEach
  void donnees() {
    // The dates set up the date-filter case: 2026-03-02 and 2026-10-12 fall inside
    // 01/03/2026–31/10/2026, while 2026-11-05 falls outside.
    attente = adhesion("301", "Aïssatou Sow", "EN_ATTENTE", "2026-11-05", 10000, 0);
    approuvee = adhesion("302", "Khady Cissé", "APPROUVEE", "2026-10-12", 15000, 0);
    payee = adhesion("304", "Abdoulaye Sarr", "PAYEE", "2026-03-02", 20000, 20000);
    when(adhesionService.listerToutes(anyInt(), anyInt())).thenReturn(List.of(attente, approuvee, payee));
    when(adhesionService.obtenirStatistiques()).thenReturn(stats(1));
    MembreDTO m = new MembreDTO();
    m.setId(MEMBRE);
    m.setPrenom("Aïssatou");
    m.setNom("Sow");
    m.setNumeroMembre("M2023002");
    when(membreService.listerActifs()).thenReturn(List.of(m));
    AssociationDTO o = new AssociationDTO();
    o.setId(ORG);
    o.setNom("Association des Jeunes Entrepreneurs");
    when(associationService.listerToutes(anyInt(), anyInt())).thenReturn(List.of(o));
    // Creation echoes the DTO the page sent, so the page receives exactly what it built.
    when(adhesionService.creer(any())).thenAnswer(i -> i.getArgument(0));
  }

  /**
   * The payment rate follows the paid count: stats(1) gives 50.0 and stats(2) gives 100.0,
   * matching the "Payées" KPI before and after a payment.
   */
  static Map<String, Object> stats(int payees) {
    return Map.of("totalAdhesions", 3, "adhesionsApprouvees", 2, "adhesionsEnAttente", 1,
        "adhesionsPayees", payees, "tauxApprobation", 66.7, "tauxPaiement", 50.0 * payees);
  }

  /**
   * Button ids follow "adhesions:table:<row>:<action>", where row is the position in the table, so
   * presence or absence of an id shows which actions a status offers.
   */
  static boolean bouton(String html, String id) {
    return html.contains("id=\"adhesions:table:" + id + "\"");
  }

  @Test
  void listeAvecKpiEtActionsSelonLeStatut() {
    String html = new PageJsf(URL).html();
    assertTrue(html.contains("ADH-301") && html.contains("ADH-302") && html.contains("ADH-304"));
    // The approval rate 66.7 is displayed rounded as 67 %.
    assertTrue(html.contains("Demandes : 3") && html.contains("Approuvées : 2 (67 %)") && html.contains("Payées : 1 (50 %)"));
    // EN_ATTENTE : approuver ou rejeter ; APPROUVEE : payer ; PAYEE : plus rien
    assertTrue(bouton(html, "0:approuver") && bouton(html, "0:rejeter") && bouton(html, "1:payer"));
    assertFalse(bouton(html, "0:payer") || bouton(html, "1:approuver") || bouton(html, "1:rejeter")
        || bouton(html, "2:approuver") || bouton(html, "2:rejeter") || bouton(html, "2:payer"));
    // The page loads the full list as one page of up to 1000 starting at 0.
    verify(adhesionService).listerToutes(0, 1000);
  }

  @Test
  void filtresParStatutMembreEtDatesPuisReinitialisation() {
    when(adhesionService.obtenirParStatut(anyString(), anyInt(), anyInt())).thenReturn(List.of(attente));
    PageJsf page = new PageJsf(URL);
    // The status filter is sent to the server, whose stub returns only the waiting request.
    String html = page.clic("adhesions:rechercher", "adhesions:statut_input", "EN_ATTENTE");
    assertTrue(html.contains("ADH-301") && !html.contains("ADH-302") && html.contains("1 adhésion(s) trouvée(s)"));
    verify(adhesionService).obtenirParStatut("EN_ATTENTE", 0, 1000);

    // With the status cleared, the lowercase name "khady" still selects the APPROUVEE row, so name
    // matching ignores case and runs over the full list.
    html = page.clic("adhesions:rechercher", "adhesions:statut_input", "", "adhesions:nomMembre", "khady");
    assertTrue(html.contains("ADH-302") && !html.contains("ADH-301") && !html.contains("ADH-304"));

    // Dates are typed day first; the range keeps rows 302 and 304 and drops 301.
    html = page.clic("adhesions:rechercher", "adhesions:statut_input", "", "adhesions:nomMembre", "",
        "adhesions:debut_input", "01/03/2026", "adhesions:fin_input", "31/10/2026");
    assertTrue(html.contains("ADH-302") && html.contains("ADH-304") && !html.contains("ADH-301"));

    // Resetting clears every criterion and shows all three rows again.
    html = page.clic("adhesions:reinitialiser");
    assertTrue(html.contains("ADH-301") && html.contains("ADH-302") && html.contains("ADH-304"));
  }

  @Test
  void enAttenteSeulement() {
    when(adhesionService.obtenirEnAttente(anyInt(), anyInt())).thenReturn(List.of(attente));
    String html = new PageJsf(URL).clic("adhesions:enAttente");
    assertTrue(html.contains("ADH-301") && !html.contains("ADH-302"));
  }

  @Test
  void creationEnregistree() {
    PageJsf page = new PageJsf(URL);
    // The form needs a member and an organisation chosen from the loaded lists, plus the fee;
    // success is shown as a message on the page.
    assertTrue(page.clic("adhesions:creer", "adhesions:membre_input", MEMBRE.toString(),
        "adhesions:organisation_input", ORG.toString(), "adhesions:frais_hinput", "10000",
        "adhesions:observations", "Parrainée").contains("Adhésion créée avec succès"));
    ArgumentCaptor<AdhesionDTO> cree = ArgumentCaptor.forClass(AdhesionDTO.class);
    verify(adhesionService).creer(cree.capture());
    assertEquals(MEMBRE, cree.getValue().getMembreId());
    assertEquals(ORG, cree.getValue().getOrganisationId());
    // compareTo is used because BigDecimal.equals also compares scale, so 10000 and 10000.00 would
    // differ.
    assertEquals(0, new BigDecimal("10000").compareTo(cree.getValue().getFraisAdhesion()));
    // A newly created request always starts in EN_ATTENTE.
    assertEquals("EN_ATTENTE", cree.getValue().getStatut());
  }

  @Test
  void approbationPuisRefusDuServeurPourUnStatutDejaChange() {
    PageJsf page = new PageJsf(URL);
    assertTrue(page.clic("adhesions:table:0:approuver").contains("Adhésion approuvée"));
    // The approver passed to the service is the signed-in user name from @TestSecurity.
    verify(adhesionService).approuver(attente.getId(), "admin");

    // Later approvals now fail with 409, and the page must show the status text rather than break.
    when(adhesionService.approuver(any(), any())).thenThrow(new WebApplicationException(409));
    assertTrue(page.clic("adhesions:table:0:approuver").contains("HTTP 409"));
  }

  @Test
  void rejetSansMotifRefuseParLApiPuisAvecMotif() {
    // Only an empty reason is refused with 400; any other reason reaches the unstubbed mock and
    // succeeds.
    when(adhesionService.rejeter(attente.getId(), "")).thenThrow(new WebApplicationException(400));
    PageJsf page = new PageJsf(URL);
    assertTrue(page.clic("adhesions:table:0:rejeter", "adhesions:motif", "").contains("adhésion: HTTP 400"));

    assertTrue(page.clic("adhesions:table:0:rejeter", "adhesions:motif", "Dossier incomplet").contains("Adhésion rejetée"));
    verify(adhesionService).rejeter(attente.getId(), "Dossier incomplet");
  }

  @Test
  void paiementEnregistreLaLigneEtLesKpiSuivent() {
    AdhesionDTO reglee = adhesion("302", "Khady Cissé", "PAYEE", "2026-10-12", 15000, 15000);
    // Consecutive answers: the first load sees row 302 approved, and the reload after payment sees
    // it paid.
    when(adhesionService.listerToutes(anyInt(), anyInt()))
        .thenReturn(List.of(attente, approuvee, payee), List.of(attente, reglee, payee));
    when(adhesionService.obtenirStatistiques()).thenReturn(stats(1), stats(2));
    PageJsf page = new PageJsf(URL);
    String html = page.clic("adhesions:table:1:payer", "adhesions:montant", "15000",
        "adhesions:methode_input", "WAVE_MONEY", "adhesions:reference", "WV-1");
    // Reloading after payment refreshes the KPIs with stats(2), giving 2 paid at 100 %, and
    // removes the pay button from row 1.
    assertTrue(html.contains("Paiement enregistré") && html.contains("Payées : 2 (100 %)"));
    assertFalse(bouton(html, "1:payer"));
    // Amount, method and reference typed in the form reach the service unchanged for the approved
    // request.
    verify(adhesionService).enregistrerPaiement(approuvee.getId(), new BigDecimal("15000"), "WAVE_MONEY", "WV-1");
  }
}
