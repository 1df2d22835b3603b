/*
 * Drives the real pages over HTTP with RestAssured under simulated identities to check where each
 * role lands after sign-in, which zones it may open, how sign-in tokens reach the token manager,
 * how a manual refresh replaces them, and how logout and expired views redirect. Most requests
 * disable redirects so the 302 and its Location header can be asserted directly. JwtTokenManager
 * and AuthenticationService are replaced by Mockito mocks, while TokenRefreshService stays real,
 * so the refresh test makes the mock run its real methods. Form posts reuse the ViewState scraped
 * from a preceding GET by viewState.
 */
package dev.lions.unionflow.client.security;

import static io.restassured.RestAssured.given;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.not;

import dev.lions.unionflow.client.dto.auth.LoginResponse;
import dev.lions.unionflow.client.service.AuthenticationService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;
import io.quarkus.test.security.oidc.Claim;
import io.quarkus.test.security.oidc.OidcSecurity;
import io.restassured.response.Response;

import jakarta.inject.Inject;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;

/** Connexion, zones par rôle, statut de sécurité, déconnexion et vue expirée, par les vraies pages. */
@QuarkusTest
class SignInTest {

  /**
   * Mocked so the tests can stub the session status shown on the page and capture the tokens
   * handed over at sign-in.
   */
  @InjectMock JwtTokenManager tokenManager;

  @InjectMock AuthenticationService authenticationService;

  /**
   * Real bean; the refresh test relies on it passing the refreshed tokens to the mocked manager,
   * which is set to run its real storage methods.
   */
  @Inject TokenRefreshService tokenRefreshService;

  /** Suit l'entrée "/" d'un utilisateur connecté : NavigationBean.checkAuthentication. */
  private String dashboardApresConnexion() {
    // Redirects stay unfollowed so the Location of the 302 sent from "/" can be read; a non-302
    // answer fails here before any Location is read.
    return given().redirects().follow(false).get("/").then().statusCode(302).extract().header("Location");
  }

  @Test
  void accueilPublicProposeLaConnexion() {
    // Without an identity, "/" renders the public home page instead of redirecting.
    given().get("/").then().statusCode(200).body(containsString("Se connecter"));
  }

  @Test
  void visiteurAnonymeEnvoyeALaConnexion() {
    // An anonymous request to a secure page is sent to the OIDC authorize endpoint rather than
    // rendered.
    given().redirects().follow(false).get("/pages/secure/dashboard.xhtml")
        .then().statusCode(302).header("Location", containsString("/unionflow/authorize"));
  }

  @Test
  @TestSecurity(user = "superadmin", roles = {"SUPER_ADMIN", "ADMIN"})
  void superAdminArriveSurSonTableauDeBord() {
    // A user holding both SUPER_ADMIN and ADMIN lands on the super-admin dashboard.
    Assertions.assertTrue(
        dashboardApresConnexion().endsWith("/pages/super-admin/dashboard.xhtml"));
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void adminArriveSurSonTableauDeBordEtOuvreLaZoneAdmin() {
    Assertions.assertTrue(
        dashboardApresConnexion().endsWith("/pages/admin/dashboard.xhtml"));
    // A missing page inside the admin zone gives no Location, so the role check let the request
    // through; the status itself is not asserted.
    given().redirects().follow(false).get("/pages/admin/inexistante.xhtml")
        .then().header("Location", org.hamcrest.Matchers.nullValue());
    // The same admin is turned away from the super-admin zone to the access-denied page.
    given().redirects().follow(false).get("/pages/super-admin/dashboard.xhtml")
        .then().statusCode(302).header("Location", endsWith("/pages/secure/access-denied.xhtml"));
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void membreArriveSurSonTableauDeBordEtNeSortPasDeSaZone() {
    Assertions.assertTrue(
        dashboardApresConnexion().endsWith("/pages/membre/dashboard.xhtml"));
    // Both higher zones must redirect a member to access-denied.
    for (String page : new String[] {"/pages/admin/dashboard.xhtml", "/pages/super-admin/dashboard.xhtml"}) {
      given().redirects().follow(false).get(page)
          .then().statusCode(302).header("Location", endsWith("/pages/secure/access-denied.xhtml"));
    }
    // This request follows redirects by default, and the access-denied page itself must render for
    // a member without redirecting again.
    given().get("/pages/secure/access-denied.xhtml").then().statusCode(200)
        .body(containsString("Accès refusé"));
  }

  @Test
  @TestSecurity(user = "inconnu", roles = "INVITE")
  void typeDeCompteInconnuVaAuTableauDeBordGeneriqueSansBoucle() {
    // An unrecognised role falls back to the generic secure dashboard.
    Assertions.assertTrue(
        dashboardApresConnexion().endsWith("/pages/secure/dashboard.xhtml"));
    // Asking for that dashboard directly must answer 200 rather than redirect, which proves the
    // fallback does not loop.
    given().redirects().follow(false).get("/pages/secure/dashboard.xhtml")
        .then().statusCode(200).body(containsString("Bienvenue"));
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  @OidcSecurity(claims = {@Claim(key = "email", value = "moussa.ndiaye@exemple.sn")})
  void lesTokensDeLaConnexionVontAuGestionnaireDeTokens() {
    // These two stubs make the page report a valid, unexpired session, so the "Session sécurisée"
    // text appears.
    Mockito.when(tokenManager.hasValidTokens()).thenReturn(true);
    Mockito.when(tokenManager.getTimeUntilExpiration()).thenReturn(3000L);
    given().get("/pages/secure/dashboard.xhtml").then().statusCode(200)
        .body(containsString("membre (MEMBRE)"))
        .body(containsString("Session sécurisée"));
    // getValue returns the last LoginResponse passed to setTokens; its user email must come from
    // the OIDC email claim set on the test.
    ArgumentCaptor<LoginResponse> tokens = ArgumentCaptor.forClass(LoginResponse.class);
    Mockito.verify(tokenManager, Mockito.atLeastOnce()).setTokens(tokens.capture());
    Assertions.assertNotNull(tokens.getValue().getAccessToken());
    Assertions.assertEquals("moussa.ndiaye@exemple.sn", tokens.getValue().getUser().getEmail());
  }

  @Test
  void rafraichissementManuelDonneLesNouveauxTokensAuGestionnaire() {
    // The mock runs the real setTokens, getAccessToken and getTimeUntilExpiration, so it stores
    // and reports tokens like the real class while staying a mock.
    Mockito.doCallRealMethod().when(tokenManager).setTokens(Mockito.any());
    Mockito.when(tokenManager.getAccessToken()).thenCallRealMethod();
    Mockito.when(tokenManager.getTimeUntilExpiration()).thenCallRealMethod();
    // The session starts with a lifetime of 60, so the later check above 3500 can only pass once
    // the refreshed lifetime of 3600 is in place.
    tokenRefreshService.registerToken("session-1", "acces-1", "refresh-1", 60);
    Mockito.when(authenticationService.refreshToken("refresh-1"))
        .thenReturn(new LoginResponse("acces-2", "refresh-2", 3600L, null));
    // The refresh must succeed, send "refresh-1" to the mocked service and leave the new access
    // token in the manager.
    Assertions.assertTrue(tokenRefreshService.tryRefreshTokenNow("session-1"));
    Assertions.assertEquals("acces-2", tokenManager.getAccessToken());
    Assertions.assertTrue(tokenManager.getTimeUntilExpiration() > 3500);
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void deconnexionViderLaSessionEtPasseParLeLogoutOidc() {
    // The GET opens a session and renders the form whose ViewState and cookies the logout post
    // needs.
    Response page = given().get("/pages/secure/dashboard.xhtml");
    // The post mirrors a JSF form submit: the form id, its "_SUBMIT" marker, the clicked button
    // name and the ViewState; sending the cookies keeps the view in the same session.
    given().cookies(page.getCookies()).redirects().follow(false)
        .formParam("entete", "entete")
        .formParam("entete_SUBMIT", "1")
        .formParam("entete:deconnexion", "")
        .formParam("jakarta.faces.ViewState", viewState(page.asString()))
        .post("/pages/secure/dashboard.xhtml")
        .then().statusCode(302).header("Location", endsWith("/auth/logout"));
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void vueExpireeRameneALAccueil() {
    // La vue a été rendue dans une autre session HTTP : elle n'existe pas dans la nouvelle
    String etatPerime = viewState(given().get("/pages/secure/dashboard.xhtml").asString());
    // Without the first response's cookies the post lands in a new session that does not hold the
    // view, and the expired view must lead back to "/" rather than to any auth endpoint.
    given().redirects().follow(false)
        .formParam("entete_SUBMIT", "1")
        .formParam("entete:deconnexion", "")
        .formParam("jakarta.faces.ViewState", etatPerime)
        .post("/pages/secure/dashboard.xhtml")
        .then().statusCode(302).header("Location", endsWith("/"))
        .header("Location", not(containsString("auth")));
  }

  /**
   * Pulls the value of the first ViewState input whose name attribute comes before its value
   * attribute; a page without one throws AssertionError so the test fails with a clear message.
   */
  static String viewState(String html) {
    java.util.regex.Matcher m =
        java.util.regex.Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"")
            .matcher(html);
    if (!m.find()) {
      throw new AssertionError("ViewState absent");
    }
    return m.group(1);
  }
}
