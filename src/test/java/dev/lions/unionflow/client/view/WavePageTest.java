/*
 * Drives the Wave payment pages through PageJsf, with WaveService mocked. The @BeforeEach stubs
 * the balance and fills a PENDING checkout session, which the tests return from the
 * session-creation and status mocks. The tests cover the balance and connection check, rejection
 * of a zero amount, creation of a session followed by the redirect to its Wave URL, and the status
 * check from the error page.
 */
package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import dev.lions.unionflow.client.dto.WaveBalanceDTO;
import dev.lions.unionflow.client.dto.WaveCheckoutSessionDTO;
import dev.lions.unionflow.client.service.WaveService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.restassured.RestAssured;

import java.math.BigDecimal;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Paiement Wave (WaveBean) : solde, test de connexion, session de paiement, statut, retour d'erreur. */
@QuarkusTest
@TestSecurity(user = "membre", roles = "MEMBRE")
class WavePageTest {

  static final String URL = "/pages/secure/wave/paiement.xhtml";

  @InjectMock @RestClient WaveService waveService;

  /**
   * A new instance is made for each test. donnees fills it, and the tests hand it back from the
   * creation and status mocks.
   */
  WaveCheckoutSessionDTO session = new WaveCheckoutSessionDTO();

  @BeforeEach
  void donnees() {
    WaveBalanceDTO solde = new WaveBalanceDTO();
    solde.setNomBusiness("UnionFlow");
    solde.setStatutWallet("ACTIVE");
    solde.setSoldeTotal(new BigDecimal("5000"));
    when(waveService.consulterSolde()).thenReturn(solde);
    session.setWaveSessionId("cos-1");
    session.setWaveUrl("http://localhost:8715/api/wave/paiement/cos-1");
    session.setMontant(new BigDecimal("5000"));
    session.setStatut("PENDING");
  }

  @Test
  void soldeEtTestDeConnexion() {
    PageJsf page = new PageJsf(URL);
    // The ACTIVE wallet status is rendered as "(actif)", next to the 5000 total in FCFA.
    assertTrue(page.html().contains("UnionFlow (actif)") && page.html().contains("5000 FCFA"));
    page.clic("wave:chargerSolde");
    // Two calls: one while the page loads and one for the reload button.
    verify(waveService, times(2)).consulterSolde();
    when(waveService.testerConnexion()).thenReturn(Map.of("success", true, "message", "joignable"));
    assertTrue(page.clic("wave:tester").contains("Wave réussie: joignable"));
  }

  @Test
  void montantNulRefuseEtFormulaireReinitialise() {
    PageJsf page = new PageJsf(URL);
    // A zero amount must be rejected before any session is created, while keeping the typed
    // description.
    String html = page.clic("wave:payer", "wave:montant_hinput", "0", "wave:description", "Cotisation");
    assertTrue(html.contains("Le montant doit être supérieur à zéro") && html.contains("value=\"Cotisation\""));
    verify(waveService, never()).creerSessionPaiement(any(), any(), any(), any(), any(), any(), any(), any());
    // Resetting clears the description that survived the rejected submit.
    assertTrue(!page.clic("wave:reinitialiser").contains("value=\"Cotisation\""));
  }

  @Test
  void sessionCreeePuisRedirectionVersWave() {
    when(waveService.creerSessionPaiement(any(), any(), any(), any(), any(), any(), any(), any())).thenReturn(session);
    String html = new PageJsf(URL).clic("wave:payer", "wave:montant_hinput", "5000",
        "wave:devise", "XOF", "wave:reference", "ADH-1", "wave:description", "Adhésion");
    assertTrue(html.contains("<redirect url=\"http://localhost:8715/api/wave/paiement/cos-1\""), html);
    // The success and error return URLs are built from the base of the test server, using
    // RestAssured's port. The last two arguments are expected to be null.
    String base = "http://localhost:" + RestAssured.port;
    verify(waveService).creerSessionPaiement(new BigDecimal("5000"), "XOF", base + "/pages/secure/wave/success.xhtml",
        base + "/pages/secure/wave/error.xhtml", "ADH-1", "Adhésion", null, null);
  }

  @Test
  void retourDErreurPuisStatutNonPaye() {
    // The stubbed session is PENDING, so the status check must show "En attente" and not
    // "Complétée".
    when(waveService.verifierStatutSession("cos-1")).thenReturn(session);
    PageJsf page = new PageJsf("/pages/secure/wave/error.xhtml");
    assertTrue(page.html().contains("le paiement n'a pas été effectué"));
    String html = page.clic("statut:verifier", "statut:sessionId", "cos-1");
    assertTrue(html.contains("En attente") && !html.contains("Complétée"));
  }
}
