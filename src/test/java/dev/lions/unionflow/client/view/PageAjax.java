package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;

import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Une page JSF dans sa propre session HTTP ; un clic rejoue la requête ajax PrimeFaces du bouton. */
class PageAjax {

  private static final Pattern ETAT =
      Pattern.compile("jakarta.faces.ViewState(?:\"[^>]*value=\"|:0\"><!\\[CDATA\\[)([^\"\\]]+)");

  private final String url;
  private final Map<String, String> cookies = new HashMap<>();
  private String etat;
  String html;

  PageAjax(String url) {
    this.url = url;
    garder(given().get(url));
  }

  /** Clic sur le bouton tel que rendu (formulaire f:, composants traités p:, sinon le formulaire) ; champs = nom, valeur... */
  String clic(String bouton, String... champs) {
    Matcher ab = Pattern.compile("\\{s:&quot;" + Pattern.quote(bouton) + "&quot;,f:&quot;([^&]+)&quot;(?:,p:&quot;([^&]+)&quot;)?").matcher(html);
    if (!ab.find()) {
      throw new AssertionError("Bouton absent : " + bouton);
    }
    RequestSpecification r = given().cookies(cookies).formParam(ab.group(1), ab.group(1)).formParam(ab.group(1) + "_SUBMIT", "1")
        .formParam("jakarta.faces.ViewState", etat).formParam(bouton, bouton)
        .formParam("jakarta.faces.partial.ajax", "true").formParam("jakarta.faces.source", bouton)
        .formParam("jakarta.faces.partial.execute", ab.group(2) == null ? ab.group(1) : ab.group(2).replace(',', ' '))
        .formParam("jakarta.faces.partial.render", "@all");
    for (int i = 0; i < champs.length; i += 2) {
      r.formParam(champs[i], champs[i + 1]);
    }
    return garder(r.post(url));
  }

  private String garder(Response r) {
    html = r.asString();
    cookies.putAll(r.getCookies());
    Matcher m = ETAT.matcher(html);
    if (m.find()) {
      etat = m.group(1);
    }
    return html;
  }
}
