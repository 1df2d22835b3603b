/*
 * Drives the member search, export and import pages through real JSF requests while the member and
 * association REST clients are Quarkus mocks. Each test starts from the stubs set in donnees. The
 * search mock returns the member list built by MembresListePageTest, but a status of "INACTIF"
 * narrows it to the second member. The statistics and export counters are fixed at 3, 2 and 1.
 * Tests post buttons or ajax events, then assert on the rendered text, on the exact arguments that
 * reached MembreService, and on downloaded bytes and headers.
 */
package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreImportMultipartForm;
import dev.lions.unionflow.client.service.MembreService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Recherche avancée (MembreRechercheBean), export (MembreExportBean) et import (MembreImportBean). */
@QuarkusTest
@TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
class MembresRechercheExportImportTest {

  /**
   * The association client is not stubbed here, so any call the pages make to it gets Mockito's
   * default answers.
   */
  @InjectMock @RestClient MembreService membreService;
  @InjectMock @RestClient AssociationService associationService;

  @BeforeEach
  void donnees() {
    // The instance only supplies fixture data, and the answers call membres() on each invocation
    // rather than capturing one list.
    MembresListePageTest l = new MembresListePageTest();
    when(membreService.listerTous()).thenAnswer(i -> l.membres());
    when(membreService.rechercher(any(), any(), any(), any(), any(), any(), anyInt(), anyInt()))
        .thenAnswer(i -> l.membres());
    // This stub is registered after the general one and Mockito prefers the latest matching stub,
    // so status "INACTIF" yields only index 1, while any other status still gets the full list.
    when(membreService.rechercher(any(), any(), any(), any(), org.mockito.ArgumentMatchers.eq("INACTIF"), any(),
        anyInt(), anyInt())).thenAnswer(i -> l.membres().subList(1, 2));
    when(membreService.obtenirParId(MembresListePageTest.KHADY)).thenAnswer(i -> l.membres().get(1));
    MembreService.StatistiquesMembreDTO stats = new MembreService.StatistiquesMembreDTO();
    stats.totalMembres = 3L;
    stats.membresActifs = 2L;
    stats.membresInactifs = 1L;
    when(membreService.obtenirStatistiques()).thenReturn(stats);
    // The page's "À exporter" counter uses these counts, so choosing no scope, ACTIFS or INACTIFS
    // shows 3, 2 or 1.
    when(membreService.compterMembresPourExport(null, null, null, null, null)).thenReturn(3L);
    when(membreService.compterMembresPourExport(null, "ACTIF", null, null, null)).thenReturn(2L);
    when(membreService.compterMembresPourExport(null, "INACTIF", null, null, null)).thenReturn(1L);
  }

  /**
   * Delegates to the list page test so both classes compare page text the same way.
   */
  static String texte(String html) {
    return MembresListePageTest.texte(html);
  }

  @Test
  void rechercheAvanceeStatistiquesReinitialiserNouvelleActualiser() {
    PageJsf page = new PageJsf("/pages/secure/membre/recherche.xhtml");
    // The constructor has already done the GET, so the counters show the three stubbed members and
    // no filter.
    assertTrue(texte(page.html()).contains("Membres : 3 Résultats : 3 Filtres actifs : 0"));
    // Name, status and city count as three active filters. City is not among the verified
    // arguments, so the single remaining result shows it is applied to the returned list by the
    // page.
    String html = texte(page.envoyer("recherche", "recherche:chercher", "recherche:nom", "Ci",
        "recherche:statuts", "INACTIF", "recherche:ville_input", "Kaol"));
    verify(membreService).rechercher("Ci", null, null, null, "INACTIF", null, 0, 100);
    assertTrue(html.contains("Résultats : 1 Filtres actifs : 3") && html.contains("Khady Cissé")
        && !html.contains("Fatou Traoré"), html);
    assertTrue(texte(page.envoyer("recherche", "recherche:reinitialiser")).contains("Résultats : 3 Filtres actifs : 0"));
    page.envoyer("recherche", "recherche:nouvelle");
    page.envoyer("recherche", "recherche:actualiser");
    // Exactly four unfiltered searches come from the initial load plus the reset, new and refresh
    // buttons. The earlier search had a name and a status, so it is not counted.
    verify(membreService, times(4)).rechercher(null, null, null, null, null, null, 0, 100);
    // Two selected statuses count as one filter. The mock returns all three members here, so
    // getting two results without the inactive one shows the page filters by status itself.
    html = texte(page.envoyer("recherche", "recherche:chercher", "recherche:statuts", "ACTIF",
        "recherche:statuts", "SUSPENDU"));
    assertTrue(html.contains("Résultats : 2 Filtres actifs : 1") && html.contains("Ousmane Kane")
        && !html.contains("Khady Cissé"), html);
    // City and profession are two filters that leave one member. The trailing space stops "2" from
    // also matching a longer number.
    assertTrue(texte(page.envoyer("recherche", "recherche:chercher", "recherche:ville_input", "Dakar",
        "recherche:profession_input", "Commer")).contains("Résultats : 1 Filtres actifs : 2 "));
    // Added last, so it wins over the general stub for the name "Panne". The page reports the
    // exception message behind the "recherche: " prefix.
    when(membreService.rechercher(org.mockito.ArgumentMatchers.eq("Panne"), any(), any(), any(), any(), any(),
        anyInt(), anyInt())).thenThrow(new RuntimeException("API injoignable"));
    assertTrue(page.envoyer("recherche", "recherche:chercher", "recherche:nom", "Panne")
        .contains("recherche: API injoignable"));
  }

  @Test
  void rechercheSauvegardeeChargeeSupprimeeEtProfil() {
    PageJsf page = new PageJsf("/pages/secure/membre/recherche.xhtml");
    // Saving under a name adds a row to the saved searches table.
    assertTrue(page.envoyer("sauvegarde", "sauvegarde:sauvegarder", "sauvegarde:nomRecherche", "Membres actifs")
        .contains("Membres actifs</td>"));
    // The verification shows that loading row 0 reruns the search with status ACTIF and no other
    // criterion.
    page.envoyer("sauvegarde", "sauvegarde:sauvegardes:0:charger");
    verify(membreService).rechercher(null, null, null, null, "ACTIF", null, 0, 100);
    assertFalse(page.envoyer("sauvegarde", "sauvegarde:sauvegardes:0:supprimer").contains("Membres actifs</td>"));
    // The profile button of the first result answers with a redirect, and its Location carries
    // that member's id as the id parameter.
    page.envoyer("recherche", "recherche:resultats:0:profil");
    assertTrue(page.reponse.getHeader("Location").endsWith("/pages/secure/membre/profil.xhtml?id=" + MembresListePageTest.FATOU));
  }

  @Test
  void compteurSuitLesChoixPuisExportChiffreEtReinitialisation() {
    // The stub matches only this exact argument list, so any other mapping of the form fields
    // returns null and the byte assertion below fails.
    when(membreService.exporterExcel("EXCEL", null, "ACTIF", "", null, null, List.of("PERSO", "ADHESION"), true,
        false, true, "Secret123")).thenReturn(new byte[] {7});
    PageJsf page = new PageJsf("/pages/secure/membre/export.xhtml");
    assertTrue(texte(page.html()).contains("Membres : 3 Actifs : 2 Inactifs : 1 À exporter : 3"));
    // Each scope change is an ajax valueChange that recounts: INACTIFS uses the "INACTIF" count
    // (1) and ACTIFS the "ACTIF" count (2).
    assertTrue(page.ajax("export", "export:scope", "valueChange", "export:scope_input", "INACTIFS").contains("À exporter : 1"));
    assertTrue(page.ajax("export", "export:scope", "valueChange", "export:scope_input", "ACTIFS").contains("À exporter : 2"));
    page.envoyer("export", "export:exporter", "export:format_input", "EXCEL", "export:scope_input", "ACTIFS",
        "export:colonnes", "PERSO", "export:colonnes", "ADHESION", "export:statut_input", "",
        "export:entetes_input", "on", "export:stats_input", "on", "export:chiffrer_input", "on",
        "export:motDePasse", "Secret123");
    // The export answers with the file bytes instead of a page, and the EXCEL format gives the
    // .xlsx name.
    assertArrayEquals(new byte[] {7}, page.reponse.asByteArray());
    assertTrue(page.reponse.getHeader("Content-Disposition").endsWith(".xlsx\""));

    // A new page starts from a clean form. Both exports ask for encryption, the first with an
    // empty password and the second without the field.
    page = new PageJsf("/pages/secure/membre/export.xhtml");
    String html = page.envoyer("export", "export:exporter", "export:colonnes", "PERSO", "export:chiffrer_input", "on",
        "export:motDePasse", "");
    page.envoyer("export", "export:exporter", "export:colonnes", "PERSO", "export:chiffrer_input", "on");
    ArgumentCaptor<String> mdp = ArgumentCaptor.forClass(String.class);
    // Captures the password of both exports. getValue returns the last one, and 12 characters
    // shows a password was generated.
    verify(membreService, times(2)).exporterExcel(any(), any(), any(), any(), any(), any(), any(), anyBoolean(),
        anyBoolean(), anyBoolean(), mdp.capture());
    assertEquals(12, mdp.getValue().length());
    // The captured value comes from the second export but is looked for in the first response, so
    // this passes only if the password generated first is kept and reused. Inside the rendered
    // script, "&" appears as \x26.
    assertTrue(html.contains("Mot de passe: " + mdp.getValue().replace("&", "\\x26")), html);

    page = new PageJsf("/pages/secure/membre/export.xhtml");
    page.ajax("export", "export:scope", "valueChange", "export:scope_input", "ACTIFS");
    // Resetting after choosing ACTIFS brings the counter back to the full count of 3.
    assertTrue(texte(page.envoyer("export", "export:reinitialiser")).contains("À exporter : 3"));
  }

  @Test
  void modeleImportAvecEtSansFichier() {
    when(membreService.telechargerModeleImport()).thenReturn(new byte[] {9});
    MembreService.ResultatImportDTO resultat = new MembreService.ResultatImportDTO();
    resultat.totalLignes = 3;
    resultat.lignesTraitees = 2;
    resultat.lignesErreur = 1;
    resultat.erreurs = List.of("Ligne 3 : valeur obligatoire manquante : prenom");
    when(membreService.importerDonnees(any())).thenReturn(resultat);

    String url = "/pages/secure/membre/import.xhtml";
    PageJsf page = new PageJsf(url);
    page.envoyer("import", "import:modele");
    assertArrayEquals(new byte[] {9}, page.reponse.asByteArray());
    page = new PageJsf(url);
    // With no uploaded file, the import only shows a message and the service is never called, as
    // verified next.
    assertTrue(page.envoyer("import", "import:importer").contains("Veuillez sélectionner un fichier à importer"));
    verify(membreService, never()).importerDonnees(any());

    // The stubbed result does not depend on this content; only the name and bytes are checked on
    // the captured form.
    byte[] csv = "nom;prenom;email\nSeck;Binta;binta@exemple.sn\n".getBytes(StandardCharsets.UTF_8);
    page = new PageJsf(url);
    // PageJsf sends only form parameters, so the upload is sent by hand, reusing the session
    // cookies and the view state from the page just loaded.
    java.util.Map<String, String> cookies = page.reponse.getCookies();
    java.util.regex.Matcher etat = java.util.regex.Pattern
        .compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(page.html());
    assertTrue(etat.find());
    // The file goes as a partial ajax request that has the upload component as both source and
    // executed part. The partial response carries the next view state inside CDATA.
    String envoi = given().cookies(cookies).multiPart("import", "import").multiPart("jakarta.faces.ViewState", etat.group(1))
        .multiPart("jakarta.faces.partial.ajax", "true").multiPart("jakarta.faces.source", "import:fichier")
        .multiPart("jakarta.faces.partial.execute", "import:fichier").multiPart("import:fichier_totalFilesCount", "1")
        .multiPart("import:fichier", "membres.csv", csv, "text/csv").post(url).asString();
    // The regex extracts that view state. The import button is then posted as a plain form with
    // the ignore-errors box checked.
    String html = texte(given().cookies(cookies).formParam("import", "import").formParam("import_SUBMIT", "1")
        .formParam("jakarta.faces.ViewState", envoi.replaceAll("(?s).*CDATA\\[([^\\]]+).*", "$1"))
        .formParam("import:importer", "").formParam("import:ignorer_input", "on").post(url).asString());
    // The counters come straight from the stubbed result: 3 lines, 2 processed, 1 error, and 0
    // ignored.
    assertTrue(html.contains("Traités : 3 Réussis : 2 Échecs : 1 Ignorés : 0")
        && html.contains("Ligne 3 : valeur obligatoire manquante"));
    ArgumentCaptor<MembreImportMultipartForm> form = ArgumentCaptor.forClass(MembreImportMultipartForm.class);
    verify(membreService).importerDonnees(form.capture());
    assertEquals("membres.csv", form.getValue().fileName);
    assertArrayEquals(csv, form.getValue().file);
    assertTrue(form.getValue().ignorerErreurs);
    // No field for the default member type is sent, so "ACTIF" is the form's own default.
    assertEquals("ACTIF", form.getValue().typeMembreDefaut);
  }
}
