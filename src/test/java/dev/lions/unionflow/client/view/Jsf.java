package dev.lions.unionflow.client.view;

import static io.restassured.RestAssured.given;

import io.restassured.response.Response;
import io.restassured.specification.RequestSpecification;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Une page ouverte : ses formulaires sont soumis comme par le navigateur (même session, même vue). */
final class Jsf {

  final String url;
  final Map<String, String> cookies;
  String html;

  private Jsf(String url, Response page) {
    this.url = url;
    this.cookies = page.getCookies();
    this.html = page.asString();
  }

  static Jsf ouvrir(String url) {
    return new Jsf(url, given().get(url).then().statusCode(200).extract().response());
  }

  /** Soumet le formulaire par le bouton donné ; champs = nom, valeur, nom, valeur... */
  Response soumettre(String bouton, String... champs) {
    String form = bouton.substring(0, bouton.indexOf(':'));
    RequestSpecification requete = given().cookies(cookies).redirects().follow(false)
        .formParam(form + "_SUBMIT", "1").formParam(bouton, "").formParam("jakarta.faces.ViewState", viewState());
    for (int i = 0; i < champs.length; i += 2) {
      requete.formParam(champs[i], champs[i + 1]);
    }
    Response reponse = requete.post(url);
    if (reponse.statusCode() == 200) {
      html = reponse.asString();
    }
    return reponse;
  }

  /** Requête d'autocomplétion PrimeFaces : réponse partielle avec les suggestions */
  String completer(String champ, String texte) {
    return given().cookies(cookies).header("Faces-Request", "partial/ajax")
        .formParam("jakarta.faces.partial.ajax", "true").formParam("jakarta.faces.source", champ)
        .formParam("jakarta.faces.partial.execute", champ).formParam("jakarta.faces.partial.render", champ)
        .formParam(champ + "_query", texte).formParam("jakarta.faces.ViewState", viewState())
        .post(url).then().statusCode(200).extract().asString();
  }

  private String viewState() {
    Matcher m = Pattern.compile("name=\"jakarta.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(html);
    if (!m.find()) {
      throw new AssertionError("ViewState absent");
    }
    return m.group(1);
  }
}
