/*
 * Tests the super-admin audit journal page against a mocked AuditService and
 * NotificationClientService. donnees serves four log entries dated relative to now, 1, 48, 72 and
 * 240 hours back, so the page's seven-day window, its counters and its local filters can be
 * checked from the rows it renders. Free search goes to the server through rechercher, while
 * reporting an entry sends an admin group notification and export returns a CSV body. lignes cuts
 * out the table body so row assertions ignore counters and the details panel.
 */
package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.notNull;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.service.AuditService;
import dev.lions.unionflow.client.service.NotificationClientService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.OidcSecurity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Journal d'audit (AuditBean) : compteurs, filtres, recherche, détails, signalement, export CSV. */
@QuarkusTest
@TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
@OidcSecurity(claims = @Claim(key = "sub", value = "00000000-0000-0000-0000-000000000001"))
class AuditPageTest {

  static final String URL = "/pages/super-admin/audit.xhtml";

  @InjectMock @RestClient AuditService auditService;
  @InjectMock @RestClient NotificationClientService notificationService;

  // n must be a single digit to keep a valid UUID, and it also ends the IP address, which lets
  // tests find a row by "41.82.77.<n><".
  static Map<String, Object> log(int n, long heures, String type, String severite, String utilisateur, String details) {
    // Timestamps are ISO strings without nanoseconds, taken relative to the test run so the age of
    // each entry stays fixed.
    return Map.of("id", "a0d10000-0000-0000-0000-00000000000" + n, "dateHeure",
        LocalDateTime.now().minusHours(heures).withNano(0).toString(), "typeAction", type,
        "severite", severite, "utilisateur", utilisateur, "module", "AUTH", "ipAddress", "41.82.77." + n,
        "details", details);
  }

  @BeforeEach
  void donnees() {
    // Stubbed only for these exact arguments: a page loading with any other paging or sort would
    // get null instead of the four entries.
    when(auditService.listerTous(0, 1000, "dateHeure", "desc")).thenReturn(Map.of("data", List.of(
        log(1, 1, "CONNEXION", "SUCCESS", "admin", "Navigateur"),
        log(2, 48, "CONNEXION", "WARNING", "membre", "Mot de passe incorrect"),
        log(3, 72, "SUPPRESSION", "CRITICAL", "admin", "Membre supprimé; définitivement"),
        log(4, 240, "MODIFICATION", "INFO", "ancien", "Hors période"))));
    when(auditService.getStatistiques()).thenReturn(Map.of("total", 4));
  }

  // Throws StringIndexOutOfBoundsException if either marker is missing, so a broken page layout
  // fails loudly.
  static String lignes(String html) {
    return html.substring(html.indexOf("audit:journal_data"), html.indexOf("id=\"audit:details\""));
  }

  @Test
  void journalDesSeptDerniersJoursAvecCompteurs() {
    String html = new PageJsf(URL).html();
    // Tags are stripped and whitespace collapsed so the counter labels and values can be matched
    // as one sentence.
    String compteurs = html.substring(html.indexOf("audit:compteurs"), html.indexOf("Filtres"))
        .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
    // total du serveur, 1 connexion réussie aujourd'hui, 1 échec sur 7 jours, 1 alerte critique
    assertTrue(compteurs.contains("Total 4 Connexions réussies aujourd'hui 1 Tentatives échouées (7 jours) 1 Alertes de sécurité 1"), compteurs);
    String lignes = lignes(html);
    assertTrue(lignes.contains("41.82.77.1<") && lignes.contains("41.82.77.2<") && lignes.contains("41.82.77.3<"));
    // The 240-hour entry, about ten days old, lies outside the seven-day window and is not shown.
    assertFalse(lignes.contains("ancien"));
  }

  @Test
  void filtresLocaux() {
    // "MEMB" matches the user "membre" despite its case, and with the CONNEXION type only entry 2
    // remains.
    String lignes = lignes(new PageJsf(URL).envoyer("audit", "audit:filtrer",
        "audit:type", "CONNEXION", "audit:utilisateur", "MEMB"));
    assertTrue(lignes.contains("41.82.77.2<"));
    assertFalse(lignes.contains("41.82.77.1<") || lignes.contains("41.82.77.3<"));
  }

  @Test
  void rechercheSurLeServeur() {
    // Matches only when severity and user reach the server with the three other optional slots
    // null; the first two slots must be non-null.
    when(auditService.rechercher(anyString(), anyString(), isNull(), eq("CRITICAL"), eq("admin"), isNull(), isNull(), anyInt(), anyInt()))
        .thenReturn(Map.of("data", List.of(log(3, 72, "SUPPRESSION", "CRITICAL", "admin", "Serveur"))));
    String html = new PageJsf(URL).envoyer("audit", "audit:rechercher", "audit:severite", "CRITICAL", "audit:utilisateur", "admin");
    assertTrue(html.contains("1 log(s) trouv"));
    assertTrue(lignes(html).contains("41.82.77.3<") && !lignes(html).contains("41.82.77.1<"));
    // The search also requests one page of up to 1000 starting at 0.
    verify(auditService).rechercher(notNull(), notNull(), isNull(), eq("CRITICAL"), eq("admin"), isNull(), isNull(), eq(0), eq(1000));
  }

  @Test
  void voirLesDetailsPuisSignalerUneEntree() {
    PageJsf page = new PageJsf(URL);
    // Rows are newest first, so row 2 is the 72-hour deletion; its details keep the semicolon in
    // the HTML.
    assertTrue(page.envoyer("audit", "audit:journal:2:voir").contains("Membre supprimé; définitivement</span>"));

    assertTrue(page.envoyer("audit", "audit:journal:2:signaler").contains("signalé aux administrateurs"));
    // Reporting notifies the ADMIN group with a SYSTEME message naming the entry's type and user.
    verify(notificationService).envoyerNotificationGroupe(eq("SYSTEME"), anyString(),
        contains("Type: SUPPRESSION, Utilisateur: admin"), eq(List.of("ADMIN")));
  }

  @Test
  void exportCsvDesEntreesFiltrees() {
    PageJsf page = new PageJsf(URL);
    // A user filter that matches no entry yields a message instead of a file.
    assertTrue(page.envoyer("audit", "audit:exporter", "audit:utilisateur", "personne").contains("Aucun log à exporter"));
    // With only the CRITICAL entry left, the response body is the CSV text itself.
    String csv = page.envoyer("audit", "audit:exporter", "audit:utilisateur", "", "audit:severite", "CRITICAL");
    assertTrue(page.reponse.contentType().startsWith("text/csv"));
    assertTrue(page.reponse.header("Content-Disposition").contains("audit-logs-export.csv"));
    String[] lignes = csv.split("\n");
    // One header line plus one data line.
    assertEquals(2, lignes.length);
    assertEquals("Date/Heure;Type Action;Utilisateur;Module;IP;Sévérité;Détails", lignes[0]);
    // The semicolon inside the details becomes a comma, since the semicolon separates CSV columns.
    assertTrue(lignes[1].endsWith(";SUPPRESSION;admin;AUTH;41.82.77.3;CRITICAL;Membre supprimé, définitivement"), lignes[1]);
  }
}
