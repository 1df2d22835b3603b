// Partie du stand-in de l'API UnionFlow : les données en mémoire de ses ressources.
package dev.lions.unionflow.stub;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.ws.rs.NotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Données en mémoire du stand-in de l'API, chargées depuis donnees.json : une liste d'objets JSON
 * (maps) par collection ("organisations", "membres", ...). Chaque objet a un "id".
 */
@ApplicationScoped
public class Donnees {

  private final Map<String, List<Map<String, Object>>> collections = new ConcurrentHashMap<>();

  public Donnees() {
    try (InputStream in = Donnees.class.getResourceAsStream("/donnees.json")) {
      Map<String, List<Map<String, Object>>> lues =
          new ObjectMapper().readValue(in, new TypeReference<>() {});
      lues.forEach((nom, liste) -> collections.put(nom, new ArrayList<>(liste)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** La collection elle-même (modifiable) */
  public synchronized List<Map<String, Object>> liste(String collection) {
    return collections.computeIfAbsent(collection, c -> new ArrayList<>());
  }

  public synchronized List<Map<String, Object>> filtrer(
      String collection, Predicate<Map<String, Object>> filtre) {
    return liste(collection).stream().filter(filtre).collect(java.util.stream.Collectors.toList());
  }

  /** L'objet d'id donné, ou 404 */
  public synchronized Map<String, Object> trouver(String collection, Object id) {
    return liste(collection).stream()
        .filter(o -> String.valueOf(id).equals(String.valueOf(o.get("id"))))
        .findFirst()
        .orElseThrow(() -> new NotFoundException(collection + " " + id + " introuvable"));
  }

  /** Ajoute l'objet avec un nouvel id et le retourne */
  public synchronized Map<String, Object> ajouter(String collection, Map<String, Object> objet) {
    Map<String, Object> copie = new LinkedHashMap<>(objet);
    copie.put("id", UUID.randomUUID().toString());
    liste(collection).add(copie);
    return copie;
  }

  /** Copie les valeurs données sur l'objet (l'id reste) et le retourne */
  public synchronized Map<String, Object> modifier(
      String collection, Object id, Map<String, Object> valeurs) {
    Map<String, Object> objet = trouver(collection, id);
    valeurs.forEach((cle, valeur) -> {
      if (!"id".equals(cle)) {
        objet.put(cle, valeur);
      }
    });
    return objet;
  }

  public synchronized void supprimer(String collection, Object id) {
    liste(collection).remove(trouver(collection, id));
  }

  /** Une page (numérotée depuis 0) d'une liste */
  public static <T> List<T> page(List<T> liste, int page, int size) {
    if (size <= 0) {
      return liste;
    }
    int debut = Math.min(page * size, liste.size());
    return new ArrayList<>(liste.subList(debut, Math.min(debut + size, liste.size())));
  }

  /** Tri sur un champ (valeurs comparées comme texte, null en dernier) */
  public static Comparator<Map<String, Object>> tri(String champ, boolean descendant) {
    Comparator<Map<String, Object>> c =
        Comparator.comparing(
            o -> o.get(champ) == null ? null : String.valueOf(o.get(champ)),
            Comparator.nullsLast(Comparator.<String>naturalOrder()));
    return descendant ? c.reversed() : c;
  }

  public static boolean contient(Object valeur, String texte) {
    return texte == null
        || texte.isBlank()
        || (valeur != null && valeur.toString().toLowerCase().contains(texte.toLowerCase()));
  }

  public static long compter(Collection<Map<String, Object>> liste, String champ, Object valeur) {
    return liste.stream().filter(o -> String.valueOf(valeur).equals(String.valueOf(o.get(champ)))).count();
  }
}
