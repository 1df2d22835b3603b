/*
 * Exercises the member contributions list page: donnees stubs CotisationService with the three
 * rows from CotisationsDeTest, and each test loads the page through PageJsf and posts its forms.
 * Counters and KPIs are checked against values computed from those rows, while changes to a
 * contribution are read back from the DTO captured on modifier. Reminders go through
 * NotificationClientService, one per member, and CSV export and the monthly report come from
 * ExportClientService as raw bytes in the response. Row actions such as payment and single
 * reminder act on the row first picked with "choisir".
 */
package dev.lions.unionflow.client.view;

import static dev.lions.unionflow.client.view.CotisationsDeTest.C1;
import static dev.lions.unionflow.client.view.CotisationsDeTest.C2;
import static dev.lions.unionflow.client.view.CotisationsDeTest.C3;
import static dev.lions.unionflow.client.view.CotisationsDeTest.M1;
import static dev.lions.unionflow.client.view.CotisationsDeTest.M3;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.ExportClientService;
import dev.lions.unionflow.client.service.NotificationClientService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import jakarta.ws.rs.WebApplicationException;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Liste des cotisations (cotisationsBean) par sa page, pour un membre. */
@QuarkusTest
@TestSecurity(user = "membre", roles = "MEMBRE")
class CotisationsBeanTest {

  static final String PAGE = "/pages/secure/cotisation/liste.xhtml";

  @InjectMock @RestClient CotisationService cotisationService;
  @InjectMock @RestClient NotificationClientService notificationService;
  @InjectMock @RestClient ExportClientService exportService;

  /**
   * Built fresh for each test instance as a mutable list of new DTOs, so changes the page makes
   * never carry over.
   */
  List<CotisationDTO> cotisations = CotisationsDeTest.cotisations();

  @BeforeEach
  void donnees() {
    when(cotisationService.listerToutes(anyInt(), anyInt())).thenReturn(cotisations);
    // Search returns all three rows whatever the criteria, so any narrowing seen on the page comes
    // from filtering done in the page itself.
    when(cotisationService.rechercher(any(), any(), any(), any(), any(), anyInt(), anyInt())).thenReturn(cotisations);
    // Only the 40-day-overdue C1 is reported late by the server.
    when(cotisationService.obtenirEnRetard(anyInt(), anyInt())).thenReturn(List.of(cotisations.get(0)));
    when(cotisationService.obtenirStatistiques()).thenReturn(CotisationsDeTest.statistiques());
  }

  /**
   * Verifies exactly one modifier call for C1 and returns the DTO sent; calling it twice re-runs
   * the same check and returns the same value.
   */
  private CotisationDTO modifiee() {
    ArgumentCaptor<CotisationDTO> envoyee = ArgumentCaptor.forClass(CotisationDTO.class);
    verify(cotisationService).modifier(eq(C1), envoyee.capture());
    return envoyee.getValue();
  }

  @Test
  void compteursStatistiquesEvolutionModesEtRappelsCalculesDesLignes() {
    String html = new PageJsf(PAGE).html();
    // From the rows: one paid and one late, two monthly and one annual, 60,000 collected by the
    // only paid row, 5,000 owed by the late one, and 100.0 % for the fully paid annual row.
    for (String attendu : new String[] {"Moussa Ndiaye", "Payées : 1", "En retard : 1", "Mensuelles : 2",
        "Annuelles : 1", "Total collecté : 60,000 FCFA", "Taux de recouvrement : 33 %",
        "Montant en retard : 5,000 FCFA", "Moyenne mensuelle : 5,000 FCFA", "60000 FCFA", "100.0 %", "HAUTE"}) {
      assertThat(html, containsString(attendu));
    }
  }

  @Test
  void filtrerParStatutEtNomPuisReinitialiser() {
    PageJsf page = new PageJsf(PAGE);
    // The status reaches the server, while "fall" narrows the three returned rows to the single
    // one whose name contains it, ignoring case.
    page.envoyer("cotisations", "cotisations:rechercher", "cotisations:statut_input", "EN_RETARD", "cotisations:nomMembre", "fall");
    verify(cotisationService).rechercher(any(), eq("EN_RETARD"), any(), any(), any(), anyInt(), anyInt());
    assertThat(page.html(), containsString("1 cotisation(s) trouv"));
    assertThat(page.html(), not(containsString("Awa Sow")));
    page.envoyer("cotisations", "cotisations:reinitialiser");
    assertThat(page.html(), containsString("Awa Sow"));
  }

  @Test
  void creationEnregistreeEnAttente() {
    PageJsf page = new PageJsf(PAGE);
    when(cotisationService.creer(any())).thenReturn(new CotisationDTO());
    // The due date is typed day first and must arrive as 31 January 2027.
    page.envoyer("nouvelle", "nouvelle:enregistrer", "nouvelle:membre", M1.toString(), "nouvelle:montantDu_hinput", "7500",
        "nouvelle:typeNouvelle_input", "ANNUELLE", "nouvelle:echeance_input", "31/01/2027");
    ArgumentCaptor<CotisationDTO> creee = ArgumentCaptor.forClass(CotisationDTO.class);
    verify(cotisationService).creer(creee.capture());
    assertEquals(M1, creee.getValue().getMembreId());
    assertEquals(0, new BigDecimal("7500").compareTo(creee.getValue().getMontantDu()));
    // A new contribution always starts in EN_ATTENTE.
    assertEquals("EN_ATTENTE", creee.getValue().getStatut());
    assertEquals(LocalDate.of(2027, 1, 31), creee.getValue().getDateEcheance());
    assertThat(page.html(), containsString("Cotisation créée avec succès"));
  }

  @Test
  void marquerPayeeEnEntier() {
    PageJsf page = new PageJsf(PAGE);
    // Paying with no row picked must not reach modifier.
    page.envoyer("cotisations", "cotisations:payer");
    verify(cotisationService, never()).modifier(any(), any());
    page.envoyer("cotisations", "cotisations:table:0:choisir");
    page.envoyer("cotisations", "cotisations:payer");
    assertEquals("PAYEE", modifiee().getStatut());
    // Full payment sets the paid amount to the 5,000 owed by C1.
    assertEquals(0, modifiee().getMontantPaye().compareTo(new BigDecimal("5000")));
    assertThat(page.html(), containsString("Cotisation marquée comme payée"));
  }

  @Test
  void paiementPartiel() {
    PageJsf page = new PageJsf(PAGE);
    page.envoyer("cotisations", "cotisations:table:0:choisir");
    page.envoyer("cotisations", "cotisations:partiel", "cotisations:montantPartiel_hinput", "2000",
        "cotisations:methodePartiel_input", "ESPECES", "cotisations:referencePartiel", "R-1");
    // A part payment of 2,000 on a 5,000 debt marks it partly paid and keeps the chosen method.
    assertEquals("PARTIELLEMENT_PAYEE", modifiee().getStatut());
    assertEquals(0, modifiee().getMontantPaye().compareTo(new BigDecimal("2000")));
    assertEquals("ESPECES", modifiee().getMethodePaiement());
    assertThat(page.html(), containsString("Paiement partiel enregistré"));
  }

  @Test
  void rappelAUnMembrePuisAuxMembresDesLignesChoisies() {
    PageJsf page = new PageJsf(PAGE);
    page.envoyer("cotisations", "cotisations:table:0:choisir");
    // The single reminder targets only the member of the picked row.
    page.envoyer("cotisations", "cotisations:rappel");
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(), anyString(),
        eq(List.of(M1.toString())));
    // With no table selection, bulk reminders stop with a message and send nothing.
    page.envoyer("cotisations", "cotisations:rappels");
    assertThat(page.html(), containsString("Aucune cotisation sélectionnée"));
    // Selecting C1 and C3 sends one reminder per member, each quoting that member's own 5,000
    // total.
    page.envoyer("cotisations", "cotisations:rappels", "cotisations:table_selection", C1 + "," + C3);
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant total: 5,000 FCFA"), eq(List.of(M1.toString())));
    verify(notificationService).envoyerNotificationGroupe(eq("RAPPEL_COTISATION"), anyString(),
        contains("Montant total: 5,000 FCFA"), eq(List.of(M3.toString())));
    assertThat(page.html(), containsString("2 rappel(s)"));
  }

  @Test
  void exportCsvDesLignesFiltreesEtRapportFinancierDuMois() {
    when(exportService.exporterCotisationsSelectionneesCSV(any())).thenReturn("ref;membre\n".getBytes());
    when(exportService.genererRapportMensuel(anyInt(), anyInt(), any())).thenReturn("RAPPORT".getBytes());
    PageJsf page = new PageJsf(PAGE);
    assertEquals("ref;membre\n", page.envoyer("cotisations", "cotisations:exporter"));
    assertThat(page.reponse.header("Content-Disposition"), containsString("cotisations-export.csv"));
    // With no filter, every row id is exported, in table order.
    verify(exportService).exporterCotisationsSelectionneesCSV(List.of(C1, C2, C3));
    LocalDate aujourdhui = LocalDate.now();
    assertEquals("RAPPORT", page.envoyer("cotisations", "cotisations:rapport"));
    // The report covers the current year and month, with null as the third argument.
    verify(exportService).genererRapportMensuel(aujourdhui.getYear(), aujourdhui.getMonthValue(), null);
  }

  @Test
  void actualiserAfficheLEchecDeLApi() {
    PageJsf page = new PageJsf(PAGE);
    // Stubbed after the page loaded, so only the refresh fails.
    when(cotisationService.listerToutes(anyInt(), anyInt())).thenThrow(new WebApplicationException(503));
    page.envoyer("cotisations", "cotisations:actualiser");
    assertThat(page.html(), containsString("Impossible de charger les cotisations"));
    // After the failed load, collected total reads 0, so the previous rows are no longer counted.
    assertThat(page.html(), containsString("Total collecté : 0 FCFA"));
  }
}
