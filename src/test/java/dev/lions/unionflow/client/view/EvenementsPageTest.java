/*
 * Tests the events page by loading it through PageJsf and posting its forms and calendar AJAX
 * events, with EvenementService mocked. The @BeforeEach stub provides two events as maps inside a
 * "data" envelope. One is upcoming and half full; the other is cancelled and full. Tests check the
 * lists and statistics the bean works out from these maps, the DTOs it sends for create, update
 * and delete, and the checks it makes before signing someone up. The OIDC sub claim matches
 * MEMBRE, so sign-ups are expected for that member id.
 */
package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.EvenementDTO;
import dev.lions.unionflow.client.service.EvenementService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.OidcSecurity;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Page des événements (EvenementsBean) : liste, filtres, CRUD, inscription, calendrier. */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
@OidcSecurity(claims = @Claim(key = "sub", value = "00000000-0000-0000-0000-000000000002"))
class EvenementsPageTest {

  static final String URL = "/pages/secure/evenement/liste.xhtml";
  /**
   * Fixed ids let the tests match each event row to the id the bean passes to modifier, supprimer
   * and inscrireParticipant.
   */
  static final UUID AG = UUID.fromString("e0e00000-0000-0000-0000-000000000001");
  static final UUID ATELIER = UUID.fromString("e0e00000-0000-0000-0000-000000000002");
  static final UUID MEMBRE = UUID.fromString("00000000-0000-0000-0000-000000000002");

  @InjectMock @RestClient EvenementService evenementService;

  @BeforeEach
  void donnees() {
    // Wrapped in a mutable HashMap because Map.of allows at most ten key/value pairs and this
    // event has eleven. Its start date and creation date are relative to now, so it is always
    // upcoming and always created this month.
    Map<String, Object> ag = new HashMap<>(Map.of("id", AG.toString(), "titre", "Assemblée générale",
        "statut", "PLANIFIE", "typeEvenement", "ASSEMBLEE_GENERALE", "capaciteMax", 100,
        "participantsInscrits", 50, "budget", 300000, "lieu", "Salle des fêtes",
        "dateDebut", LocalDate.now().plusDays(10).toString(), "dateCreation", LocalDateTime.now().toString()));
    // A full event: 10 registered out of a capacity of 10, with status ANNULE. It is the one
    // sign-up must refuse.
    Map<String, Object> atelier = Map.of("id", ATELIER.toString(), "titre", "Atelier complet",
        "statut", "ANNULE", "capaciteMax", 10, "participantsInscrits", 10, "budget", 100000,
        "dateDebut", "2026-01-15", "dateCreation", "2025-12-01T10:00:00");
    // Only the full listing is stubbed with both events; the upcoming list has the first one
    // alone.
    when(evenementService.listerTous(anyInt(), anyInt(), anyString(), anyString()))
        .thenReturn(Map.of("data", List.of(ag, atelier)));
    when(evenementService.listerAVenir(anyInt(), anyInt())).thenReturn(Map.of("data", List.of(ag)));
  }

  /**
   * Returns the value attribute of the tag with the given id, or null if there is none. The id
   * must come before value in the same tag, because the pattern does not cross a '>'.
   */
  static String valeur(String html, String id) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"" + id + "\"[^>]*value=\"([^\"]*)\"").matcher(html);
    return m.find() ? m.group(1) : null;
  }

  @Test
  void listeAVenirEtStatistiquesCalculeesDesEvenements() {
    String html = new PageJsf(URL).html();
    assertTrue(html.contains("Assemblée générale") && html.contains("Atelier complet"));
    assertTrue(html.contains("<li>" + LocalDate.now().plusDays(10) + " : Assemblée générale"));
    // 2 événements, 1 actif, 60 inscrits (moyenne 30), taux (50 % + 100 %) / 2, 1 créé ce mois
    String stats = html.substring(html.indexOf("Statistiques"), html.indexOf("À venir")).replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
    assertTrue(stats.contains("Total 2 Actifs 1 Participants 60 Moyenne de participants 30"), stats);
    assertTrue(stats.contains("(%) 75 Créés ce mois 1"), stats);
    // The bean loads events in a single page of up to 1000, sorted by start date in ascending
    // order.
    verify(evenementService).listerTous(0, 1000, "dateDebut", "asc");
  }

  @Test
  void filtrerPuisReinitialiser() {
    PageJsf page = new PageJsf(URL);
    // The search term is upper case while the title is mixed case, so title filtering ignores
    // case. Matching on "</td>" targets table cells only, not other spots where the title appears.
    String html = page.envoyer("filtres", "filtres:rechercher", "filtres:titre", "ATELIER");
    assertFalse(html.contains("Assemblée générale</td>"));
    assertTrue(html.contains("Atelier complet</td>"));
    html = page.envoyer("filtres", "filtres:reinitialiser");
    assertTrue(html.contains("Assemblée générale</td>") && html.contains("Atelier complet</td>"));
  }

  @Test
  void creationEnregistree() {
    PageJsf page = new PageJsf(URL);
    // Only title and capacity are posted; the status PLANIFIE checked below is the default the
    // bean fills in.
    assertTrue(page.envoyer("nouveau", "nouveau:creer", "nouveau:titre", "Soirée de gala",
        "nouveau:capacite", "80").contains("créé avec succès"));
    ArgumentCaptor<EvenementDTO> cree = ArgumentCaptor.forClass(EvenementDTO.class);
    verify(evenementService).creer(cree.capture());
    assertEquals("Soirée de gala", cree.getValue().getTitre());
    assertEquals(80, cree.getValue().getCapaciteMax());
    assertEquals("PLANIFIE", cree.getValue().getStatut());
  }

  @Test
  void selectionnerModifierAnnulerSupprimer() {
    PageJsf page = new PageJsf(URL);
    // Row 0 is the Assemblée générale, following the order of the stubbed list. Selecting it fills
    // the edit form.
    String html = page.envoyer("liste", "liste:table:0:selectionner");
    assertEquals("Assemblée générale", valeur(html, "edition:titre"));

    page.envoyer("edition", "edition:modifier", "edition:lieu", "Place de l'Indépendance");
    ArgumentCaptor<EvenementDTO> modifie = ArgumentCaptor.forClass(EvenementDTO.class);
    verify(evenementService).modifier(org.mockito.ArgumentMatchers.eq(AG), modifie.capture());
    assertEquals("Place de l'Indépendance", modifie.getValue().getLieu());

    // Cancelling goes through modifier again, not through a separate call. The captor's last value
    // carries status ANNULE, even though the message says "modifié".
    assertTrue(page.envoyer("edition", "edition:annuler").contains("modifié avec succès"));
    verify(evenementService, times(2)).modifier(org.mockito.ArgumentMatchers.eq(AG), modifie.capture());
    assertEquals("ANNULE", modifie.getValue().getStatut());

    assertTrue(page.envoyer("edition", "edition:supprimer").contains("supprimé avec succès"));
    verify(evenementService).supprimer(AG);
  }

  @Test
  void inscriptionDuMembreConnecteRefuseeSiComplet() {
    PageJsf page = new PageJsf(URL);
    // Row 0 has 50 registered out of 100, so the connected member is signed up under the id from
    // the sub claim.
    assertTrue(page.envoyer("liste", "liste:table:0:inscrire").contains("Inscription à l"));
    verify(evenementService).inscrireParticipant(AG, MEMBRE);

    // Row 1 is full (10 out of 10), so the bean refuses before calling the service.
    assertTrue(page.envoyer("liste", "liste:table:1:inscrire").contains("Cet événement est complet"));
    verify(evenementService, never()).inscrireParticipant(ATELIER, MEMBRE);
  }

  @Test
  void clicSurUnJourPrepareUnEvenementACetteDate() {
    LocalDate jour = LocalDate.now().plusDays(3);
    PageJsf page = new PageJsf(URL);
    // The selected date is sent as an ISO instant at 10:00 UTC. The bean keeps only the day, shown
    // as dd/MM/yyyy in both the start and end fields.
    String html = page.ajax("calendrier", "calendrier:agenda", "dateSelect",
        "calendrier:agenda_selectedDate", jour + "T10:00:00.000Z");
    String attendu = jour.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    assertEquals(attendu, valeur(html, "nouveau:debut_input"));
    assertEquals(attendu, valeur(html, "nouveau:fin_input"));
    assertEquals("NORMALE", valeur(html, "nouveau:priorite"));

    // créé depuis le calendrier : mêmes valeurs par défaut que le formulaire
    page.envoyer("nouveau", "nouveau:creer", "nouveau:titre", "Réunion", "nouveau:public_input", "on");
    // The start date set by the calendar click survives into the next form post, which sends no
    // start date, so the bean keeps it between requests.
    ArgumentCaptor<EvenementDTO> cree = ArgumentCaptor.forClass(EvenementDTO.class);
    verify(evenementService).creer(cree.capture());
    assertEquals(jour, cree.getValue().getDateDebut());
    assertEquals("PLANIFIE", cree.getValue().getStatut());
    assertEquals("XOF", cree.getValue().getCodeDevise());
  }

  @Test
  void clicSurUnEvenementDuCalendrierLeSelectionne() {
    String html = new PageJsf(URL).ajax("calendrier", "calendrier:agenda", "eventSelect",
        "calendrier:agenda_selectedEventId", AG.toString());
    assertEquals("Assemblée générale", valeur(html, "edition:titre"));
  }

  @Test
  void deplacerOuRedimensionnerAfficheLeMessageDuBean() {
    PageJsf page = new PageJsf(URL);
    String a = "calendrier:agenda_";
    // The AJAX parameters are the deltas a calendar drag produces: one day later for the move,
    // sixty minutes longer for the resize. Either way, the page answers with a message telling the
    // user how to change dates or duration.
    assertTrue(page.ajax("calendrier", "calendrier:agenda", "eventMove", a + "movedEventId", AG.toString(),
        a + "yearDelta", "0", a + "monthDelta", "0", a + "dayDelta", "1", a + "minuteDelta", "0",
        a + "allDay", "false").contains("Pour modifier les dates"));
    assertTrue(page.ajax("calendrier", "calendrier:agenda", "eventResize", a + "resizedEventId", AG.toString(),
        a + "startDeltaYear", "0", a + "startDeltaMonth", "0", a + "startDeltaDay", "0", a + "startDeltaMinute", "0",
        a + "endDeltaYear", "0", a + "endDeltaMonth", "0", a + "endDeltaDay", "0", a + "endDeltaMinute", "60")
        .contains("Pour modifier la durée"));
  }
}
