/*
 * Drives the administrator's cotisations page through PageJsf while Mockito stands in for every
 * REST client, running as an ADMIN_ENTITE user. The @BeforeEach stubs give each test the same
 * rows, organisations and members. Each test then loads the page, posts forms by component id, and
 * checks two things: the rendered text, and the calls and captured DTOs the bean sent to the
 * services. Several tests post more than once on one PageJsf, so they also rely on the bean
 * keeping its state between requests, such as selections, counters and campaign fields.
 */
package dev.lions.unionflow.client.view;

import static dev.lions.unionflow.client.view.CotisationsDeTest.C1;
import static dev.lions.unionflow.client.view.CotisationsDeTest.C2;
import static dev.lions.unionflow.client.view.CotisationsDeTest.C3;
import static dev.lions.unionflow.client.view.CotisationsDeTest.M1;
import static dev.lions.unionflow.client.view.CotisationsDeTest.M2;
import static dev.lions.unionflow.client.view.CotisationsDeTest.M3;
import static dev.lions.unionflow.client.view.CotisationsDeTest.ORG_A;
import static dev.lions.unionflow.client.view.CotisationsDeTest.ORG_B;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.dto.WaveCheckoutSessionDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.ExportClientService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.NotificationClientService;
import dev.lions.unionflow.client.service.WaveService;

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

/** Gestion des cotisations (cotisationsGestionBean) par sa page, pour un administrateur d'entité. */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
class CotisationsGestionBeanTest {

  static final String PAGE = "/pages/admin/cotisations.xhtml";

  /**
   * Quarkus swaps each REST client for a Mockito mock for the test, so any call left unstubbed
   * returns Mockito's defaults (null, an empty list, zero) and never reaches a server.
   */
  @InjectMock @RestClient CotisationService cotisationService;
  @InjectMock @RestClient AssociationService associationService;
  @InjectMock @RestClient MembreService membreService;
  @InjectMock @RestClient WaveService waveService;
  @InjectMock @RestClient NotificationClientService notificationService;
  @InjectMock @RestClient ExportClientService exportService;

  /**
   * JUnit builds a new test instance per test, so each test gets a fresh copy of the rows and one
   * test's changes to a DTO cannot leak into the next.
   */
  List<CotisationDTO> cotisations = CotisationsDeTest.cotisations();

  /**
   * Sets only id and name; the per-organisation lines checked in the first test are labelled with
   * these names.
   */
  static AssociationDTO organisation(UUID id, String nom) {
    AssociationDTO a = new AssociationDTO();
    a.setId(id);
    a.setNom(nom);
    return a;
  }

  static MembreDTO membre(UUID id) {
    MembreDTO m = new MembreDTO();
    m.setId(id);
    return m;
  }

  @BeforeEach
  void donnees() {
    // The plain listing and the search both return all three rows. So when the page shows fewer
    // rows after filtering, the bean itself did the filtering.
    when(cotisationService.listerToutes(anyInt(), anyInt())).thenReturn(cotisations);
    when(cotisationService.rechercher(any(), any(), any(), any(), any(), anyInt(), anyInt())).thenReturn(cotisations);
    // By default only the first row counts as late; relanceDesRetardsExportsEtRapportMensuel
    // replaces this with three rows.
    when(cotisationService.obtenirEnRetard(anyInt(), anyInt())).thenReturn(List.of(cotisations.get(0)));
    when(cotisationService.obtenirStatistiques()).thenReturn(CotisationsDeTest.statistiques());
    when(associationService.listerToutes(anyInt(), anyInt()))
        .thenReturn(List.of(organisation(ORG_A, "Jeunes Entrepreneurs"), organisation(ORG_B, "Cooperative du Saloum")));
    // The two active members are the targets of a campaign with scope TOUTES, while scope ORG_B
    // resolves to M3 alone.
    when(membreService.listerActifs()).thenReturn(List.of(membre(M1), membre(M2)));
    when(membreService.listerParAssociation(ORG_B)).thenReturn(List.of(membre(M3)));
  }

  /**
   * Uses Mockito's default times(1), so it fails if modifier was called zero times or more than
   * once for this id. Calling it twice for the same id re-checks the same single call, because
   * verification does not consume invocations.
   */
  private CotisationDTO modifiee(UUID id) {
    ArgumentCaptor<CotisationDTO> envoyee = ArgumentCaptor.forClass(CotisationDTO.class);
    verify(cotisationService).modifier(eq(id), envoyee.capture());
    return envoyee.getValue();
  }

  @Test
  void indicateursEtMeilleuresOrganisationsCalculesDesLignes() {
    // Removes tags and collapses whitespace, so a phrase split across several elements, such as a
    // label and its number, can be matched as one string.
    String html = new PageJsf(PAGE).html().replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
    for (String attendu : new String[] {"Taux de recouvrement : 33.3 %", "Membres actifs : 2",
        "Collecté : 60,000 FCFA", "En attente : 5,000 FCFA (1)", "Impayés : 5,000 FCFA, retard moyen 40 j",
        "virement 100 %", "Prélèvements Wave prévus : 1 (5,000 FCFA)", "Jeunes Entrepreneurs 50 % 60,000 FCFA 1 / 2",
        "Cooperative du Saloum 0 % 0 FCFA 0 / 1"}) {
      assertThat(html, containsString(attendu));
    }
  }

  @Test
  void filtresOrganisationEtMontantPuisReinitialisation() {
    PageJsf page = new PageJsf(PAGE);
    // Combines an organisation filter with a minimum amount. Of the three references, only REF-c2
    // passes both conditions.
    page.envoyer("gestion", "gestion:filtrer", "gestion:organisation_input", ORG_A.toString(), "gestion:min_hinput", "10000");
    assertThat(page.html(), containsString("REF-c2"));
    assertThat(page.html(), not(containsString("REF-c1")));
    assertThat(page.html(), not(containsString("REF-c3")));
    // After the reset, REF-c3 shows again, which proves both filters were cleared and not only
    // hidden.
    page.envoyer("gestion", "gestion:reinitialiser");
    assertThat(page.html(), containsString("REF-c3"));
  }

  @Test
  void paiementRecuEtRappelParLigne() {
    when(exportService.genererRecu(C2)).thenReturn("RECU".getBytes());
    PageJsf page = new PageJsf(PAGE);
    // Row indexes follow the list order, so rows 0, 1 and 2 are C1, C2 and C3, as the
    // verifications on C1, C2 and M3 show.
    page.envoyer("gestion", "gestion:liste:0:payer");
    assertEquals("PAYEE", modifiee(C1).getStatut());
    // compareTo ignores the scale, so 5000 and 5000.00 count as equal where assertEquals on
    // BigDecimal would not.
    assertEquals(0, new BigDecimal("5000").compareTo(modifiee(C1).getMontantPaye()));
    assertThat(page.html(), containsString("Paiement enregistré"));
    page.envoyer("gestion", "gestion:liste:1:recu");
    // The receipt's file name is built from the row's reference, and genererRecu is stubbed only
    // for C2, so this confirms the row-1 action reached the right cotisation.
    assertThat(page.reponse.header("Content-Disposition"), containsString("recu-REF-c2.txt"));
    page.envoyer("gestion", "gestion:liste:2:rappel");
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(), anyString(),
        eq(List.of(M3.toString())));
    assertThat(page.html(), containsString("Rappel envoyé à Ibrahima Fall"));
  }

  @Test
  void actionsGroupeesSurLaSelection() {
    when(exportService.genererRecusGroupes(any())).thenReturn("RECUS".getBytes());
    PageJsf page = new PageJsf(PAGE);
    // Pressing the button with nothing selected only shows a warning.
    page.envoyer("gestion", "gestion:payees");
    assertThat(page.html(), containsString("Aucune cotisation sélectionnée"));
    // The table selection is posted as comma-separated row keys, and the keys are the cotisation
    // ids.
    String selection = C1 + "," + C2;
    page.envoyer("gestion", "gestion:relances", "gestion:liste_selection", selection);
    // Each selected row gets its own grouped notification. The message carries that row's amount
    // and is addressed to that row's member alone.
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant: 5,000 FCFA"), eq(List.of(M1.toString())));
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant: 60,000 FCFA"), eq(List.of(M2.toString())));
    // For a download, envoyer returns the response body, so the stubbed receipt bytes come back as
    // text.
    assertEquals("RECUS", page.envoyer("gestion", "gestion:recus", "gestion:liste_selection", selection));
    verify(exportService).genererRecusGroupes(List.of(C1, C2));
    page.envoyer("gestion", "gestion:annuler", "gestion:liste_selection", selection);
    // Of the two selected rows, only C1 is deleted; C2 is skipped, and the count in the message
    // reflects only the deletion.
    verify(cotisationService).supprimer(C1);
    verify(cotisationService, never()).supprimer(C2);
    assertThat(page.html(), containsString("1 cotisation(s) annulée(s)"));
    page.envoyer("gestion", "gestion:payees", "gestion:liste_selection", C3.toString());
    assertEquals("PAYEE", modifiee(C3).getStatut());
    assertThat(page.html(), containsString("1 cotisation(s) marquée(s) comme payée(s)"));
  }

  @Test
  void campagnePourTousLesMembresActifsOuUneOrganisation() {
    PageJsf page = new PageJsf(PAGE);
    // Fields in the order name, amount, due date (dd/MM/yyyy), type, reminder checkbox, scope. The
    // first six entries are reused below on their own.
    String[] campagne = {"campagne:nom", "Janvier", "campagne:montant_hinput", "5000",
        "campagne:echeance_input", "31/01/2027", "campagne:typeCampagne_input", "MENSUELLE", "campagne:relance_input", "on",
        "campagne:scope_input", "TOUTES"};
    page.envoyer("campagne", "campagne:creer", campagne);
    // Scope TOUTES creates one cotisation per active member: 2 from the stub. Because the reminder
    // box is ticked, both members are notified in one call.
    assertThat(page.html(), containsString("Campagne créée avec succès: 2 cotisation(s)"));
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(), anyString(),
        eq(List.of(M1.toString(), M2.toString())));
    // The second run keeps the name, amount and due date, but sends ORG_B as the scope and leaves
    // out type and reminder, so only M3 gets a cotisation.
    page.envoyer("campagne", "campagne:creer", campagne[0], campagne[1], campagne[2], campagne[3], campagne[4], campagne[5],
        "campagne:scope_input", ORG_B.toString());
    ArgumentCaptor<CotisationDTO> creees = ArgumentCaptor.forClass(CotisationDTO.class);
    // Three creations across the two runs: M1 and M2, then M3. getValue returns the last one
    // captured, which is M3's.
    verify(cotisationService, times(3)).creer(creees.capture());
    assertEquals(List.of(M1, M2, M3), creees.getAllValues().stream().map(CotisationDTO::getMembreId).toList());
    assertEquals("EN_ATTENTE", creees.getValue().getStatut());
    // 31/01/2027 from the form is parsed day-first into this date.
    assertEquals(LocalDate.of(2027, 1, 31), creees.getValue().getDateEcheance());

    // Once creer fails with an HTTP 500, the bean shows an error message; the exception does not
    // escape the request.
    when(cotisationService.creer(any())).thenThrow(new WebApplicationException(500));
    page.envoyer("campagne", "campagne:creer", campagne);
    assertThat(page.html(), containsString("Impossible de créer la campagne"));
  }

  @Test
  void relanceDesRetardsExportsEtRapportMensuel() {
    when(exportService.exporterCotisationsCSV(any(), any(), any())).thenReturn("csv".getBytes());
    when(exportService.exporterCotisationsSelectionneesCSV(any())).thenReturn("csv".getBytes());
    when(exportService.genererRapportMensuel(anyInt(), anyInt(), any())).thenReturn("rapport".getBytes());
    // A third late row for M2 with a null amount due checks that the totals put up with a missing
    // amount: M2's reminder still states 60,000 FCFA.
    CotisationDTO sansMontant = CotisationsDeTest.cotisation(C3, M2, "Awa Sow", ORG_A, "MENSUELLE", 0, 0, "EN_RETARD",
        null, -10);
    sansMontant.setMontantDu(null);
    when(cotisationService.obtenirEnRetard(anyInt(), anyInt()))
        .thenReturn(List.of(cotisations.get(0), cotisations.get(1), sansMontant));
    PageJsf page = new PageJsf(PAGE);
    // Three late rows but only two members, M1 and M2; the count and the two reminders below are
    // per member.
    assertThat(page.html(), containsString("Membres en retard : 2"));
    page.envoyer("gestion", "gestion:relancesRetard");
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant total dû: 5,000 FCFA"), eq(List.of(M1.toString())));
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant total dû: 60,000 FCFA"), eq(List.of(M2.toString())));
    assertThat(page.html(), containsString("2 relance(s) envoyée(s)"));
    assertEquals("csv", page.envoyer("gestion", "gestion:exporterTout", "gestion:organisation_input", ORG_B.toString()));
    // Filters the user left unset reach the CSV export as empty strings, and the chosen
    // organisation is passed as is.
    verify(exportService).exporterCotisationsCSV("", "", ORG_B);
    page.envoyer("gestion", "gestion:exporterSelection");
    assertThat(page.reponse.header("Content-Disposition"), containsString("cotisations-filtrees.csv"));
    // The selection export receives all three rows on the page, even though a selection was posted
    // and this file is named after filtered rows.
    verify(exportService).exporterCotisationsSelectionneesCSV(List.of(C1, C2, C3));
    assertEquals("rapport", page.envoyer("gestion", "gestion:rapport", "gestion:organisation_input", ORG_B.toString()));
    // The monthly report is always for the current year and month, taken from the clock when the
    // button is pressed.
    verify(exportService).genererRapportMensuel(LocalDate.now().getYear(), LocalDate.now().getMonthValue(), ORG_B);
  }

  @Test
  void prelevementsWaveCreentDesSessionsSansMarquerPaye() {
    WaveCheckoutSessionDTO session = new WaveCheckoutSessionDTO();
    session.setWaveSessionId("ws-1");
    when(waveService.creerSessionPaiement(any(), any(), any(), any(), any(), any(), any(), any())).thenReturn(session);
    PageJsf page = new PageJsf(PAGE);
    page.envoyer("gestion", "gestion:prelevements");
    // Only C3 starts a Wave session: 5000 in XOF, its reference REF-c3, its organisation ORG_B and
    // its member M3.
    verify(waveService).creerSessionPaiement(eq(new BigDecimal("5000")), eq("XOF"), anyString(), anyString(),
        eq("REF-c3"), anyString(), eq(ORG_B), eq(M3));
    // Starting a session does not mark the row as paid. It stays EN_ATTENTE and only records the
    // returned session id.
    assertEquals("EN_ATTENTE", modifiee(C3).getStatut());
    assertEquals("ws-1", modifiee(C3).getWaveSessionId());
    assertThat(page.html(), containsString("1 prélèvement(s) Wave Money lancé(s)"));

    when(waveService.testerConnexion()).thenReturn(Map.of("success", true));
    page.envoyer("gestion", "gestion:testWave");
    assertThat(page.html(), containsString("Connexion Wave API réussie"));
    // When the API test fails, its message field is shown after "Test Wave:".
    when(waveService.testerConnexion()).thenReturn(Map.of("success", false, "message", "cle invalide"));
    page.envoyer("gestion", "gestion:testWave");
    assertThat(page.html(), containsString("Test Wave: cle invalide"));
    page.envoyer("gestion", "gestion:historique");
    assertThat(page.html(), containsString("1 paiement(s) Wave Money trouvé(s)"));
  }

  @Test
  void rappelsAuxMembresEnRetardChoisisOuAUnSeul() {
    PageJsf page = new PageJsf(PAGE);
    page.envoyer("retards", "retards:rappels");
    assertThat(page.html(), containsString("Veuillez sélectionner au moins un membre"));
    // Two identical submissions in a row. Each sends a reminder to M1 and reports 1, which shows
    // the selection is posted again each time.
    for (int lot = 0; lot < 2; lot++) {
      page.envoyer("retards", "retards:rappels", "retards:membres_selection", M1.toString());
      assertThat(page.html(), containsString("1 rappels envoyés avec succès"));
    }
    page.envoyer("retards", "retards:membres:0:rappel");
    assertThat(page.html(), containsString("Rappel envoyé à Moussa Ndiaye"));
    // The two batches and the single-row reminder add up to three calls with M1 alone, so row 0 of
    // the late-member table is M1.
    verify(cotisationService, times(3)).envoyerRappelsGroupes(List.of(M1));
    // The total counts the reminders from all three requests, so it is kept in the bean across
    // submissions rather than reset.
    assertThat(page.html(), containsString("rappels envoyés : 3"));
  }

  @Test
  void retourAuTableauDeBord() {
    PageJsf page = new PageJsf(PAGE);
    page.envoyer("gestion", "gestion:tableauDeBord");
    // Leaving the page is a plain HTTP 302 redirect to the admin dashboard.
    page.reponse.then().statusCode(302).header("Location", endsWith("/pages/admin/dashboard.xhtml"));
  }
}
