package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;

import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Une page JSF ouverte dans une session HTTP : envois de formulaires et requêtes ajax. */
class PageJsf {

  /**
   * Two forms of the view state are matched: the hidden input of a full page, and the CDATA update
   * of a partial response. The capture stops at a quote or ].
   */
  private static final Pattern ETAT =
      Pattern.compile("jakarta.faces.ViewState(?:\"[^>]*value=\"|:0\"><!\\[CDATA\\[)([^\"\\]]+)");

  private final String url;
  private final Map<String, String> cookies;
  private String etat;
  Response reponse;

  PageJsf(String url) {
    this(url, new HashMap<>());
  }

  private PageJsf(String url, Map<String, String> cookies) {
    this.url = url;
    this.cookies = cookies;
    // The cookie map is shared with pages opened via ouvrir, so they stay in one HTTP session.
    garder(given().cookies(cookies).get(url));
  }

  /** Une autre page ouverte dans la même session (après une redirection) */
  PageJsf ouvrir(String autre) {
    return new PageJsf(autre, cookies);
  }

  String html() {
    return reponse.asString();
  }

  /** Envoi classique du formulaire par un bouton ; champs = nom, valeur, nom, valeur... */
  String envoyer(String formulaire, String bouton, String... champs) {
    // A parameter named after the button, even with an empty value, tells JSF which button was
    // pressed.
    return garder(requete(formulaire, champs).formParam(bouton, "").post(url));
  }

  /** Requête ajax d'un comportement (event) du composant source */
  String ajax(String formulaire, String source, String evenement, String... champs) {
    return garder(requete(formulaire, champs)
        .formParam("jakarta.faces.partial.ajax", "true")
        .formParam("jakarta.faces.source", source)
        .formParam("jakarta.faces.partial.execute", source)
        .formParam("jakarta.faces.partial.render", "@all")
        .formParam("jakarta.faces.behavior.event", evenement)
        .formParam("jakarta.faces.partial.event", evenement)
        .post(url));
  }

  /** Clic ajax sur un bouton PrimeFaces tel que rendu : formulaire (f:), composants traités (p:, sinon le formulaire) */
  String clic(String bouton, String... champs) {
    // Reads the button's rendered ajax config with its &quot; entities: s is the source, f the
    // form and p the optional processed ids.
    Matcher ab = Pattern.compile("\\{s:&quot;" + Pattern.quote(bouton)
        + "&quot;,f:&quot;([^&]+)&quot;(?:,p:&quot;([^&]+)&quot;)?").matcher(html());
    if (!ab.find()) {
      throw new AssertionError("Bouton absent : " + bouton);
    }
    return garder(requete(ab.group(1), champs).formParam(bouton, bouton)
        .formParam("jakarta.faces.partial.ajax", "true")
        .formParam("jakarta.faces.source", bouton)
        .formParam("jakarta.faces.partial.execute", ab.group(2) == null ? ab.group(1) : ab.group(2).replace(',', ' '))
        .formParam("jakarta.faces.partial.render", "@all")
        .post(url));
  }

  private RequestSpecification requete(String formulaire, String... champs) {
    RequestSpecification r = given().cookies(cookies)
        .formParam(formulaire, formulaire)
        .formParam(formulaire + "_SUBMIT", "1")
        .formParam("jakarta.faces.ViewState", etat);
    // champs are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < champs.length; i += 2) {
      r.formParam(champs[i], champs[i + 1]);
    }
    return r;
  }

  private String garder(Response r) {
    reponse = r;
    // Earlier cookies are kept and refreshed ones overwritten.
    cookies.putAll(r.getCookies());
    Matcher m = ETAT.matcher(r.asString());
    // Responses without a view state, such as downloads or redirects, keep the previous one for
    // the next post.
    if (m.find()) {
      etat = m.group(1);
    }
    return r.asString();
  }
}
