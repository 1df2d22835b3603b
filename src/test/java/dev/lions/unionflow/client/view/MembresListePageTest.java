package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.NotificationService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import jakarta.ws.rs.WebApplicationException;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Liste des membres, profil et modification (MembreListeBean). */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
class MembresListePageTest {

  static final String URL = "/pages/secure/membre/liste.xhtml";
  static final UUID FATOU = UUID.fromString("00000000-0000-0000-0000-000000000002");
  static final UUID KHADY = UUID.fromString("00000000-0000-0000-0000-000000000105");
  static final UUID OUSMANE = UUID.fromString("00000000-0000-0000-0000-000000000104");

  @InjectMock @RestClient MembreService membreService;
  @InjectMock @RestClient AssociationService associationService;
  @InjectMock @RestClient NotificationService notificationService;
  @InjectMock @RestClient CotisationService cotisationService;

  static MembreDTO membre(UUID id, String prenom, String nom, String statut, String ville, int age, String adhesion) {
    MembreDTO m = new MembreDTO();
    m.setId(id);
    m.setPrenom(prenom);
    m.setNom(nom);
    m.setStatut(statut);
    m.setVille(ville);
    m.setProfession("Commerçant");
    m.setDateNaissance(LocalDate.now().minusYears(age).minusDays(1));
    m.setDateInscription(LocalDate.parse(adhesion).atStartOfDay());
    return m;
  }

  List<MembreDTO> membres() {
    return List.of(membre(FATOU, "Fatou", "Traoré", "ACTIF", "Dakar", 41, "2022-02-01"),
        membre(KHADY, "Khady", "Cissé", "INACTIF", "Kaolack", 30, "2024-06-17"),
        membre(OUSMANE, "Ousmane", "Kane", "SUSPENDU", "Kaolack", 61, "2024-04-03"));
  }

  @BeforeEach
  void donnees() {
    when(membreService.listerTous()).thenAnswer(i -> membres());
    when(membreService.rechercher(any(), any(), any(), any(), any(), any(), anyInt(), anyInt()))
        .thenAnswer(i -> membres());
    MembreService.StatistiquesMembreDTO stats = new MembreService.StatistiquesMembreDTO();
    stats.totalMembres = 3L;
    stats.membresActifs = 2L;
    stats.membresInactifs = 1L;
    stats.nouveauxMembres30Jours = 1L;
    when(membreService.obtenirStatistiques()).thenReturn(stats);
  }

  static String texte(String html) {
    return html.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
  }

  @Test
  void listeEtIndicateursPuisActualiser() {
    PageJsf page = new PageJsf(URL);
    String html = texte(page.html());
    assertTrue(html.contains("Membres : 3 Actifs : 2 Cotisations à jour : 1 Nouveaux (30 j) : 1 Inactifs : 1"), html);
    assertTrue(html.contains("Fatou Traoré") && html.contains("Khady Cissé") && html.contains("Ousmane Kane"));
    page.envoyer("membres", "membres:actualiser");
    verify(membreService, times(2)).listerTous();
    verify(membreService, times(2)).obtenirStatistiques();
  }

  @Test
  void rechercheTexteEtStatutPuisFiltresAvancesEtReinitialisation() {
    PageJsf page = new PageJsf(URL);
    page.envoyer("membres", "membres:rechercher", "membres:recherche", " fatou ", "membres:statut_input", "ACTIF");
    verify(membreService).rechercher("fatou", null, null, null, "ACTIF", null, 0, 100);

    String html = page.envoyer("membres", "membres:filtrer", "membres:recherche", "", "membres:statut_input", "",
        "membres:ville_input", "kaol", "membres:ageMin_hinput", "25", "membres:ageMax_hinput", "40",
        "membres:debut_input", "01/01/2024");
    assertTrue(html.contains("Khady Cissé") && !html.contains("Ousmane Kane") && !html.contains("Fatou Traoré"));
    verify(membreService).rechercher(null, null, null, null, null, null, 0, 100);

    html = page.envoyer("membres", "membres:reinitialiser");
    assertTrue(html.contains("Ousmane Kane") && html.contains("Fatou Traoré"));
  }

  @Test
  void autocompletionDesVillesEtProfessions() {
    when(membreService.obtenirVilles("ka")).thenReturn(List.of("Kaolack"));
    when(membreService.obtenirProfessions("com")).thenReturn(List.of("Commerçant"));
    PageJsf page = new PageJsf(URL);
    assertTrue(page.ajax("membres", "membres:ville", "query", "membres:ville_query", "ka").contains("Kaolack"));
    assertTrue(page.ajax("membres", "membres:profession", "query", "membres:profession_query", "com").contains("Commerçant"));
  }

  @Test
  void profilPuisModificationEnregistree() {
    when(membreService.obtenirParId(KHADY)).thenAnswer(i -> membres().get(1));
    assertTrue(texte(new PageJsf("/pages/secure/membre/profil.xhtml?id=" + KHADY).html())
        .contains("Nom Khady Cissé"));

    PageJsf page = new PageJsf("/pages/secure/membre/modifier.xhtml?id=" + KHADY);
    page.envoyer("modifier", "modifier:enregistrer", "modifier:nom", "Cissé-Ba", "modifier:prenom", "Khady",
        "modifier:ville", "Rufisque");
    ArgumentCaptor<MembreDTO> modifie = ArgumentCaptor.forClass(MembreDTO.class);
    verify(membreService).modifier(eq(KHADY), modifie.capture());
    assertEquals("Khady Cissé-Ba", modifie.getValue().getNomComplet());
    assertEquals("Rufisque", modifie.getValue().getVille());
    assertTrue(page.reponse.getHeader("Location") == null || page.reponse.getHeader("Location").contains("liste.xhtml"));
  }

  @Test
  void nomObligatoireEtMembreInconnu() {
    when(membreService.obtenirParId(KHADY)).thenAnswer(i -> membres().get(1));
    PageJsf page = new PageJsf("/pages/secure/membre/modifier.xhtml?id=" + KHADY);
    assertTrue(page.envoyer("modifier", "modifier:enregistrer", "modifier:nom", "", "modifier:prenom", "Khady")
        .contains("Erreur de validation"));
    verify(membreService, never()).modifier(any(), any());

    when(membreService.obtenirParId(FATOU)).thenThrow(new WebApplicationException(404));
    assertTrue(new PageJsf("/pages/secure/membre/modifier.xhtml?id=" + FATOU).html()
        .contains("Impossible de charger le membre"));
  }

  @Test
  void changementsDeStatutSuivisParLaLigne() {
    PageJsf page = new PageJsf(URL);
    assertTrue(page.envoyer("membres", "membres:table:0:suspendre").contains("suspendu avec succès"));
    verify(membreService).suspendre(FATOU);
    page.envoyer("membres", "membres:table:1:activer");
    verify(membreService).activer(KHADY);
    assertTrue(page.envoyer("membres", "membres:table:2:reactiver").contains("réactivé avec succès"));
    verify(membreService).activer(OUSMANE);
    String html = texte(page.envoyer("membres", "membres:table:0:desactiver"));
    verify(membreService).desactiver(FATOU);
    assertTrue(html.contains("Fatou Traoré Dakar Commerçant INACTIF") && html.contains("Khady Cissé Kaolack Commerçant ACTIF")
        && html.contains("Ousmane Kane Kaolack Commerçant ACTIF"), html);
  }

  @Test
  void suspensionRefuseeParLApiAfficheLErreur() {
    when(membreService.suspendre(FATOU)).thenThrow(new WebApplicationException(409));
    String html = new PageJsf(URL).envoyer("membres", "membres:table:0:suspendre");
    assertTrue(html.contains("Impossible de suspendre le membre"));
    assertTrue(texte(html).contains("Fatou Traoré Dakar Commerçant ACTIF"));
  }

  @Test
  void contactMessageGroupeEtRappels() {
    when(notificationService.envoyerNotificationsGroupees(any())).thenReturn(Map.of("notificationsCreees", 2));
    when(cotisationService.envoyerRappelsGroupes(any())).thenReturn(Map.of("rappelsEnvoyes", 1));
    PageJsf page = new PageJsf(URL);
    assertTrue(page.envoyer("membres", "membres:rappels").contains("Veuillez sélectionner au moins un membre"));
    verify(cotisationService, never()).envoyerRappelsGroupes(any());

    assertTrue(page.envoyer("membres", "membres:table:1:contacter").contains("Contacter Khady Cissé"));
    assertTrue(page.envoyer("membres", "membres:envoyerContact", "membres:messageContact", "")
        .contains("Veuillez saisir un message"));
    assertTrue(page.envoyer("membres", "membres:envoyerContact", "membres:sujetContact", "AG",
        "membres:messageContact", "Bonjour").contains("Message envoyé à Khady Cissé"));
    ArgumentCaptor<NotificationService.NotificationGroupeeRequest> requete =
        ArgumentCaptor.forClass(NotificationService.NotificationGroupeeRequest.class);
    verify(notificationService).envoyerNotificationsGroupees(requete.capture());
    assertEquals(List.of(KHADY), requete.getValue().membreIds);
    assertEquals(List.of("IN_APP", "EMAIL"), requete.getValue().canaux);

    String selection = FATOU + "," + KHADY;
    assertTrue(page.envoyer("membres", "membres:envoyer", "membres:table_selection", selection,
        "membres:sujet", "AG", "membres:contenu", "Assemblée", "membres:canaux", "SMS")
        .contains("Message envoyé à 2 membres"));
    verify(notificationService, times(2)).envoyerNotificationsGroupees(requete.capture());
    assertEquals(List.of(FATOU, KHADY), requete.getValue().membreIds);
    assertEquals(List.of("SMS"), requete.getValue().canaux);
    assertTrue(page.envoyer("membres", "membres:rappels", "membres:table_selection", selection)
        .contains("Rappels de cotisations envoyés à 1 membres"));
    verify(cotisationService).envoyerRappelsGroupes(List.of(FATOU, KHADY));
  }

  @Test
  void exportDeLaSelectionEtDeTous() {
    when(membreService.exporterSelection(List.of(KHADY), "EXCEL")).thenReturn(new byte[] {1, 2});
    when(membreService.exporterExcel("EXCEL", null, null, null, null, null, List.of(), true, true, false, null))
        .thenReturn(new byte[] {3});
    PageJsf page = new PageJsf(URL);
    page.envoyer("membres", "membres:exportSelection", "membres:table_selection", KHADY.toString());
    assertTrue(page.reponse.getHeader("Content-Disposition").endsWith(".xlsx\""));
    assertArrayEquals(new byte[] {1, 2}, page.reponse.asByteArray());
    page = new PageJsf(URL);
    page.envoyer("membres", "membres:exportTous");
    assertTrue(page.reponse.getHeader("Content-Disposition").contains("membres_" + LocalDate.now() + ".xlsx"));
    assertArrayEquals(new byte[] {3}, page.reponse.asByteArray());
  }
}
