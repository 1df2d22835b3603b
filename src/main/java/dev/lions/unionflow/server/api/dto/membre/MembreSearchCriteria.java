/*
 * Holds the member search filters as a Lombok bean with a builder. sanitize trims texts and
 * reorders reversed ranges. getDescription lists the filters that are set. correspond tests a
 * MembreDTO in memory against ville, profession, age and adhesion dates only. Calling sanitize
 * first matters, because an untrimmed or blank text and reversed bounds still filter.
 */
package dev.lions.unionflow.server.api.dto.membre;

import dev.lions.unionflow.client.dto.MembreDTO;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Critères de recherche des membres
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MembreSearchCriteria implements Serializable {

  private static final long serialVersionUID = 1L;

  private String query;
  private String nom;
  private String prenom;
  private String email;
  private String telephone;
  private String statut;
  private List<UUID> organisationIds;
  private Integer ageMin;
  private Integer ageMax;
  private String ville;
  private String profession;
  private LocalDate dateAdhesionMin;
  private LocalDate dateAdhesionMax;

  /** Supprime les espaces autour des textes, vide les textes blancs et remet les bornes dans l'ordre */
  public void sanitize() {
    // nettoyer turns null or whitespace-only text into null and trims the rest, so "  abc "
    // becomes "abc".
    query = nettoyer(query);
    nom = nettoyer(nom);
    prenom = nettoyer(prenom);
    email = nettoyer(email);
    telephone = nettoyer(telephone);
    statut = nettoyer(statut);
    ville = nettoyer(ville);
    profession = nettoyer(profession);
    // Swaps reversed bounds rather than rejecting them: ageMin 60 with ageMax 18 becomes 18 to 60.
    // organisationIds is left untouched.
    if (ageMin != null && ageMax != null && ageMin > ageMax) {
      Integer age = ageMin;
      ageMin = ageMax;
      ageMax = age;
    }
    if (dateAdhesionMin != null && dateAdhesionMax != null && dateAdhesionMin.isAfter(dateAdhesionMax)) {
      LocalDate date = dateAdhesionMin;
      dateAdhesionMin = dateAdhesionMax;
      dateAdhesionMax = date;
    }
  }

  /** Description lisible des critères renseignés */
  public String getDescription() {
    List<String> parties = new ArrayList<>();
    ajouter(parties, "texte", query);
    ajouter(parties, "nom", nom);
    ajouter(parties, "prénom", prenom);
    ajouter(parties, "email", email);
    ajouter(parties, "téléphone", telephone);
    ajouter(parties, "statut", statut);
    // An empty id list is passed as null, so it is left out like an unset criterion. A non-empty
    // list is printed with List.toString.
    ajouter(parties, "organisation", organisationIds != null && !organisationIds.isEmpty() ? organisationIds : null);
    ajouter(parties, "âge min", ageMin);
    ajouter(parties, "âge max", ageMax);
    ajouter(parties, "ville", ville);
    ajouter(parties, "profession", profession);
    ajouter(parties, "adhésion depuis", dateAdhesionMin);
    ajouter(parties, "adhésion jusqu'au", dateAdhesionMax);
    // Example: only nom "X" and ageMin 18 set give "nom : X, âge min : 18".
    return parties.isEmpty() ? "aucun critère" : String.join(", ", parties);
  }

  /** Vrai si le membre respecte la ville, la profession, les âges et les dates d'adhésion */
  public boolean correspond(MembreDTO membre) {
    // Counts whole years from the birth date to today, so someone whose birthday falls tomorrow is
    // still one year younger. A null birth date makes any set age bound fail.
    Integer age = membre.getDateNaissance() != null
        ? Period.between(membre.getDateNaissance(), LocalDate.now()).getYears() : null;
    // Only the date part of the registration time is compared, and both bounds are inclusive.
    LocalDate adhesion = membre.getDateInscription() != null ? membre.getDateInscription().toLocalDate() : null;
    return contient(membre.getVille(), ville) && contient(membre.getProfession(), profession)
        && (ageMin == null || (age != null && age >= ageMin)) && (ageMax == null || (age != null && age <= ageMax))
        && (dateAdhesionMin == null || (adhesion != null && !adhesion.isBefore(dateAdhesionMin)))
        && (dateAdhesionMax == null || (adhesion != null && !adhesion.isAfter(dateAdhesionMax)));
  }

  private static boolean contient(String valeur, String texte) {
    // Case-insensitive substring match. A null filter matches everything, and a null member value
    // matches only a null filter.
    return texte == null || (valeur != null && valeur.toLowerCase().contains(texte.toLowerCase()));
  }

  private static String nettoyer(String texte) {
    return texte == null || texte.isBlank() ? null : texte.trim();
  }

  private static void ajouter(List<String> parties, String libelle, Object valeur) {
    if (valeur != null) {
      parties.add(libelle + " : " + valeur);
    }
  }
}
