package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.AnalyticsService;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.EvenementService;
import dev.lions.unionflow.client.service.MembreService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.restassured.response.Response;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

  /** Une session de navigateur : cookies, état de la vue, dernière réponse */
  static class Navigateur {
    Map<String, String> cookies = new LinkedHashMap<>();
    String etat;
    String html;

    Response ouvrir(String url) {
      return lire(given().cookies(cookies).get(url));
    }

    /** Requête ajax comme PrimeFaces : exécute executer, rend le formulaire de la source et les messages */
    Response ajax(String url, String source, String executer, String... champs) {
      String form = source.substring(0, source.indexOf(':'));
      var requete = given().cookies(cookies).header("Faces-Request", "partial/ajax")
          .formParam("jakarta.faces.partial.ajax", "true").formParam("jakarta.faces.source", source)
          .formParam("jakarta.faces.partial.execute", executer)
          .formParam("jakarta.faces.partial.render", form + " messages")
          .formParam(source, source).formParam(form + "_SUBMIT", "1").formParam("jakarta.faces.ViewState", etat);
      for (int i = 0; i < champs.length; i += 2) {
        requete.formParam(champs[i], champs[i + 1]);
      }
      return lire(requete.post(url));
    }

    private Response lire(Response reponse) {
      cookies.putAll(reponse.getCookies());
      html = reponse.asString().replace(" role=\"gridcell\"", "");
      Matcher m = Pattern.compile("ViewState:\\d+\"(?: value=\"|><!\\[CDATA\\[)([^\"\\]]+)").matcher(html);
      if (m.find()) {
        etat = m.group(1);
      }
      return reponse;
    }

    void contient(String... textes) {
      for (String texte : textes) {
        Assertions.assertTrue(html.contains(texte), texte);
      }
    }
  }

  private static MembreDTO membre(String statut) {
    MembreDTO m = new MembreDTO();
    m.setStatut(statut);
    return m;
  }

  @Test
  void indicateursKpisObjectifsEtRepartitionCalculesDesListes() {
    Mockito.when(membreService.listerTous()).thenReturn(List.of(
        membre("ACTIF"), membre("ACTIF"), membre("ACTIF"), membre("INACTIF"), membre("SUSPENDU")));
    CotisationDTO payee = new CotisationDTO();
    payee.setStatut("PAYEE");
    payee.setMontantPaye(new BigDecimal("1500000"));
    Mockito.when(cotisationService.listerToutes(0, 1000)).thenReturn(List.of(payee, new CotisationDTO()));
    // Réponse paginée de 4 clés pour 2 événements
    Mockito.when(evenementService.listerTous(0, 1000, "dateCreation", "desc"))
        .thenReturn(Map.of("data", List.of(Map.of(), Map.of()), "total", 2, "page", 0, "size", 1000));
    Mockito.when(analyticsService.obtenirTousLesKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_MEMBRES_ACTIFS", 3));
    Mockito.when(analyticsService.obtenirEvolutionsKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_MEMBRES_ACTIFS", 50.0, "NOMBRE_EVENEMENTS_ORGANISES", -20.0));

    Navigateur n = new Navigateur();
    n.ouvrir(LISTE);
    n.contient("<span id=\"analyses:membres\">5</span>", "<span id=\"analyses:evenements\">2</span>",
        "-20.0 %", "1.5M FCFA", "<td>Membres Actifs</td><td>3</td><td>50.0 % (HAUSSE)</td>",
        "<td>Nouveaux Membres</td><td>5</td><td>6</td><td>83</td>",
        "<td>Événements Organisés</td><td>2</td><td>2</td><td>100</td>",
        "<td>Membres Actifs</td><td>3</td><td>60.0</td>", "<td>Membres Inactifs</td><td>1</td><td>20.0</td>");
  }

  @Test
  void periodeRapideEnvoieLaPeriodeDeLApiEtRecharge() {
    Mockito.when(analyticsService.obtenirTousLesKPI("SEPT_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_EVENEMENTS_ORGANISES", 7));
    Navigateur n = new Navigateur();
    n.ouvrir(LISTE);
    n.ajax(LISTE, "analyses:periode", "analyses:periode", "analyses:periode_input", "7_JOURS");
    n.contient("<td>Événements Organisés</td><td>7</td>");
    String[][] correspondances = {{"3_MOIS", "TROIS_DERNIERS_MOIS"}, {"6_MOIS", "SIX_DERNIERS_MOIS"},
        {"ANNEE_COURANTE", "CETTE_ANNEE"}, {"30_JOURS", "TRENTE_DERNIERS_JOURS"}};
    for (String[] c : correspondances) {
      Mockito.when(analyticsService.obtenirTousLesKPI(c[1], null)).thenReturn(Map.of(c[1], 1));
      Mockito.when(analyticsService.obtenirEvolutionsKPI(c[1], null)).thenReturn(Map.of(c[1], 5.0));
      n.ajax(LISTE, "analyses:periode", "analyses:periode", "analyses:periode_input", c[0]);
      n.contient("<td>" + c[1] + "</td><td>1</td><td>5.0 % (HAUSSE)</td>");
    }
    Mockito.when(analyticsService.obtenirTousLesKPI("TRENTE_DERNIERS_JOURS", null))
        .thenReturn(Map.of("NOMBRE_EVENEMENTS_ORGANISES", 9));
    n.ajax(LISTE, "analyses:actualiser", "analyses:actualiser", "analyses:periode_input", "30_JOURS");
    n.contient("<td>Événements Organisés</td><td>9</td>", "Données actualisées avec succès.");
  }

  /** Génère deux rapports ; le dernier est en tête de l'historique */
  private Navigateur genererDeuxRapports() {
    Navigateur n = new Navigateur();
    n.ouvrir(LISTE);
    n.ajax(LISTE, "rapports:generer", "rapports", "rapports:type_input", "MEMBRES",
        "rapports:periodeRapport_input", "7_JOURS");
    n.ajax(LISTE, "rapports:generer", "rapports", "rapports:type_input", "FINANCIER",
        "rapports:periodeRapport_input", "ANNEE_COURANTE");
    Assertions.assertTrue(n.html.indexOf("<td>Rapport Financier</td>") < n.html.indexOf("<td>Rapport Membres</td>"));
    n.contient("<td>Année en cours</td><td>Utilisateur Actuel</td><td>EN_COURS</td>", "Rapport en cours de génération.");
    return n;
  }

  @Test
  void rapportGenereOuvertPuisRetourAuxRapports() {
    Navigateur n = genererDeuxRapports();
    n.ajax(LISTE, "rapports:historique:0:voir", "rapports:historique:0:voir");
    n.contient("<redirect url=\"" + DETAILS);
    n.ouvrir(DETAILS);
    n.contient("Rapport Financier", "EN_COURS", "Année en cours");
    n.ajax(DETAILS, "rapport:retour", "rapport:retour");
    n.contient("<redirect url=\"" + LISTE);
  }

  @Test
  void telechargementEtExportAffichentLeursMessages() {
    Navigateur n = genererDeuxRapports();
    n.ajax(LISTE, "rapports:historique:1:telecharger", "rapports:historique:1:telecharger");
    n.contient("Le téléchargement du rapport va commencer.");
    n.ajax(LISTE, "analyses:exporter", "analyses:exporter");
    n.contient("export des données va commencer.");
    n.ajax(LISTE, "rapports:historique:0:voir", "rapports:historique:0:voir");
    n.ouvrir(DETAILS);
    n.ajax(DETAILS, "rapport:telecharger", "rapport:telecharger");
    n.contient("pas encore disponible au téléchargement.");
  }

  @Test
  void regenererDepuisLesDetailsMontreLeRapportEnRegeneration() {
    Navigateur n = genererDeuxRapports();
    n.ajax(LISTE, "rapports:historique:1:voir", "rapports:historique:1:voir");
    n.ouvrir(DETAILS);
    n.ajax(DETAILS, "rapport:regenerer", "rapport:regenerer");
    n.contient("Rapport Membres", "EN_GENERATION", "est en cours de régénération");
    Assertions.assertFalse(n.html.contains("Impossible de régénérer") || n.html.contains("Rapport non trouvé"));
  }

  @Test
  void rapportInconnuDonneLAvertissementDuBean() {
    given().get(DETAILS + "?id=" + UUID.randomUUID()).then().statusCode(200)
        .body(containsString("Rapport non trouvé"))
        .body(not(containsString("rapport:fiche")));
  }
}
