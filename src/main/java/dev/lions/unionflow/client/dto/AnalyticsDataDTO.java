/*
 * Holds one computed metric from the API: its current and previous values, percentage change, the
 * period it covers, its organisation and user, and details about how it was calculated. fromMap
 * turns raw API data into an instance by copying a key/value map into the fields, converting
 * numbers through their text form and date strings through parseDateTime. The remaining helpers
 * only read fields and turn them into display text, CSS class names and yes/no flags for a page,
 * so they reflect whatever fromMap or the setters last stored.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class AnalyticsDataDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by getDateDebutFormatee and getDateFinFormatee; DateTimeFormatter is immutable and
   * thread-safe, so one static instance serves every call.
   */
  private static final DateTimeFormatter DATE_FORMATTER =
      DateTimeFormatter.ofPattern("dd/MM/yyyy");
  private static final DateTimeFormatter DATETIME_FORMATTER =
      DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

  private String id;
  private String typeMetrique;
  private String periodeAnalyse;
  private BigDecimal valeur;
  private BigDecimal valeurPrecedente;
  private BigDecimal pourcentageEvolution;
  private LocalDateTime dateDebut;
  private LocalDateTime dateFin;
  private LocalDateTime dateCalcul;
  private String organisationId;
  private String nomOrganisation;
  private String utilisateurId;
  private String nomUtilisateur;
  private String libellePersonnalise;
  private String description;
  private String donneesDetaillees;
  private String configurationGraphique;
  /**
   * fromMap stores this nested map, and the tags list below, exactly as taken from the input
   * without copying, so later changes to those objects show through this DTO.
   */
  private Map<String, Object> metadonnees;
  private BigDecimal indicateurFiabilite;
  private Integer nombreElementsAnalyses;
  private Long tempsCalculMs;
  private Boolean tempsReel;
  private Boolean necessiteMiseAJour;
  private Integer niveauPriorite;
  private List<String> tags;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTypeMetrique() {
    return typeMetrique;
  }

  public void setTypeMetrique(String typeMetrique) {
    this.typeMetrique = typeMetrique;
  }

  public String getPeriodeAnalyse() {
    return periodeAnalyse;
  }

  public void setPeriodeAnalyse(String periodeAnalyse) {
    this.periodeAnalyse = periodeAnalyse;
  }

  public BigDecimal getValeur() {
    return valeur;
  }

  public void setValeur(BigDecimal valeur) {
    this.valeur = valeur;
  }

  public BigDecimal getValeurPrecedente() {
    return valeurPrecedente;
  }

  public void setValeurPrecedente(BigDecimal valeurPrecedente) {
    this.valeurPrecedente = valeurPrecedente;
  }

  public BigDecimal getPourcentageEvolution() {
    return pourcentageEvolution;
  }

  public void setPourcentageEvolution(BigDecimal pourcentageEvolution) {
    this.pourcentageEvolution = pourcentageEvolution;
  }

  public LocalDateTime getDateDebut() {
    return dateDebut;
  }

  public void setDateDebut(LocalDateTime dateDebut) {
    this.dateDebut = dateDebut;
  }

  public LocalDateTime getDateFin() {
    return dateFin;
  }

  public void setDateFin(LocalDateTime dateFin) {
    this.dateFin = dateFin;
  }

  public LocalDateTime getDateCalcul() {
    return dateCalcul;
  }

  public void setDateCalcul(LocalDateTime dateCalcul) {
    this.dateCalcul = dateCalcul;
  }

  public String getOrganisationId() {
    return organisationId;
  }

  public void setOrganisationId(String organisationId) {
    this.organisationId = organisationId;
  }

  public String getNomOrganisation() {
    return nomOrganisation;
  }

  public void setNomOrganisation(String nomOrganisation) {
    this.nomOrganisation = nomOrganisation;
  }

  public String getUtilisateurId() {
    return utilisateurId;
  }

  public void setUtilisateurId(String utilisateurId) {
    this.utilisateurId = utilisateurId;
  }

  public String getNomUtilisateur() {
    return nomUtilisateur;
  }

  public void setNomUtilisateur(String nomUtilisateur) {
    this.nomUtilisateur = nomUtilisateur;
  }

  public String getLibellePersonnalise() {
    return libellePersonnalise;
  }

  public void setLibellePersonnalise(String libellePersonnalise) {
    this.libellePersonnalise = libellePersonnalise;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDonneesDetaillees() {
    return donneesDetaillees;
  }

  public void setDonneesDetaillees(String donneesDetaillees) {
    this.donneesDetaillees = donneesDetaillees;
  }

  public String getConfigurationGraphique() {
    return configurationGraphique;
  }

  public void setConfigurationGraphique(String configurationGraphique) {
    this.configurationGraphique = configurationGraphique;
  }

  public Map<String, Object> getMetadonnees() {
    return metadonnees;
  }

  public void setMetadonnees(Map<String, Object> metadonnees) {
    this.metadonnees = metadonnees;
  }

  public BigDecimal getIndicateurFiabilite() {
    return indicateurFiabilite;
  }

  public void setIndicateurFiabilite(BigDecimal indicateurFiabilite) {
    this.indicateurFiabilite = indicateurFiabilite;
  }

  public Integer getNombreElementsAnalyses() {
    return nombreElementsAnalyses;
  }

  public void setNombreElementsAnalyses(Integer nombreElementsAnalyses) {
    this.nombreElementsAnalyses = nombreElementsAnalyses;
  }

  public Long getTempsCalculMs() {
    return tempsCalculMs;
  }

  public void setTempsCalculMs(Long tempsCalculMs) {
    this.tempsCalculMs = tempsCalculMs;
  }

  public Boolean getTempsReel() {
    return tempsReel;
  }

  public void setTempsReel(Boolean tempsReel) {
    this.tempsReel = tempsReel;
  }

  public Boolean getNecessiteMiseAJour() {
    return necessiteMiseAJour;
  }

  public void setNecessiteMiseAJour(Boolean necessiteMiseAJour) {
    this.necessiteMiseAJour = necessiteMiseAJour;
  }

  public Integer getNiveauPriorite() {
    return niveauPriorite;
  }

  public void setNiveauPriorite(Integer niveauPriorite) {
    this.niveauPriorite = niveauPriorite;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public String getLibelleAffichage() {
    // A label that is blank after trimming counts as absent, but a non-blank one is returned
    // untrimmed; with no usable label and no typeMetrique the generic text below is used.
    if (libellePersonnalise != null && !libellePersonnalise.trim().isEmpty()) {
      return libellePersonnalise;
    }
    return typeMetrique != null ? typeMetrique : "Métrique";
  }

  public String getValeurFormatee() {
    // Null shows as zero; toPlainString avoids exponent notation, so a value held as 1E+3 prints
    // as 1000.
    if (valeur == null) return "0";
    return valeur.toPlainString();
  }

  public String getEvolutionFormatee() {
    // Null prints as 0% without decimals, while an actual zero goes through the path below and
    // prints as +0.00%.
    if (pourcentageEvolution == null) return "0%";
    // Only non-negative values get an explicit plus; negative ones already carry their minus in
    // BigDecimal's own text.
    String signe = pourcentageEvolution.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "";
    // Rounded half-up to two places: 12.345 gives +12.35%, and -3.1 gives -3.10%.
    return signe + pourcentageEvolution.setScale(2, RoundingMode.HALF_UP) + "%";
  }

  public String getCouleurEvolution() {
    // Returns CSS class names: positive is green, negative red, and both zero and null fall back
    // to the same neutral class, as getIconeEvolution does with its icons.
    if (pourcentageEvolution == null) return "text-600";
    if (pourcentageEvolution.compareTo(BigDecimal.ZERO) > 0) return "text-green-500";
    if (pourcentageEvolution.compareTo(BigDecimal.ZERO) < 0) return "text-red-500";
    return "text-600";
  }

  public String getIconeEvolution() {
    if (pourcentageEvolution == null) return "pi pi-minus";
    if (pourcentageEvolution.compareTo(BigDecimal.ZERO) > 0) return "pi pi-arrow-up";
    if (pourcentageEvolution.compareTo(BigDecimal.ZERO) < 0) return "pi pi-arrow-down";
    return "pi pi-minus";
  }

  public boolean hasEvolutionPositive() {
    // Strictly positive only, so zero or null yields false here and in hasEvolutionNegative; both
    // can be false at once.
    return pourcentageEvolution != null && pourcentageEvolution.compareTo(BigDecimal.ZERO) > 0;
  }

  public boolean hasEvolutionNegative() {
    return pourcentageEvolution != null && pourcentageEvolution.compareTo(BigDecimal.ZERO) < 0;
  }

  public boolean isDonneesFiables() {
    // compareTo ignores scale, so 80, 80.0 and 80.00 all pass while 79.99 does not; a missing
    // indicator counts as not reliable.
    return indicateurFiabilite != null && indicateurFiabilite.compareTo(new BigDecimal("80.0")) >= 0;
  }

  public String getDateDebutFormatee() {
    // A missing start date renders as an empty string; the pattern prints only the date part and
    // drops the time of day.
    if (dateDebut == null) return "";
    return dateDebut.format(DATE_FORMATTER);
  }

  public String getDateFinFormatee() {
    if (dateFin == null) return "";
    return dateFin.format(DATE_FORMATTER);
  }

  public String getPeriodeFormatee() {
    // Always includes the separator, so with both dates missing the result is " - " rather than an
    // empty string.
    return getDateDebutFormatee() + " - " + getDateFinFormatee();
  }

  /**
   * Construit une instance de données analytiques à partir d'une Map API.
   *
   * @param map données brutes depuis l'API (clé → valeur)
   * @return instance de AnalyticsDataDTO, jamais null
   */
  public static AnalyticsDataDTO fromMap(Map<String, Object> map) {
    // Created before the null check, so a null map yields an instance with every field null
    // instead of a null result.
    AnalyticsDataDTO dto = new AnalyticsDataDTO();
    if (map == null) return dto;

    // String fields are cast directly: an absent key leaves the field null, but a present value of
    // another type, such as a number, throws ClassCastException.
    dto.setId((String) map.get("id"));
    dto.setTypeMetrique((String) map.get("typeMetrique"));
    dto.setPeriodeAnalyse((String) map.get("periodeAnalyse"));

    // Numeric fields go through toString, so a Number of any type or a numeric String is accepted;
    // text that BigDecimal cannot parse throws NumberFormatException, which fromMap does not
    // catch.
    if (map.get("valeur") != null) {
      dto.setValeur(new BigDecimal(map.get("valeur").toString()));
    }
    if (map.get("valeurPrecedente") != null) {
      dto.setValeurPrecedente(new BigDecimal(map.get("valeurPrecedente").toString()));
    }
    if (map.get("pourcentageEvolution") != null) {
      dto.setPourcentageEvolution(new BigDecimal(map.get("pourcentageEvolution").toString()));
    }
    // Dates are handed to parseDateTime as text; a value it cannot read becomes null instead of
    // failing the whole conversion.
    if (map.get("dateDebut") != null) {
      dto.setDateDebut(parseDateTime(map.get("dateDebut").toString()));
    }
    if (map.get("dateFin") != null) {
      dto.setDateFin(parseDateTime(map.get("dateFin").toString()));
    }
    if (map.get("dateCalcul") != null) {
      dto.setDateCalcul(parseDateTime(map.get("dateCalcul").toString()));
    }

    dto.setOrganisationId((String) map.get("organisationId"));
    dto.setNomOrganisation((String) map.get("nomOrganisation"));
    dto.setUtilisateurId((String) map.get("utilisateurId"));
    dto.setNomUtilisateur((String) map.get("nomUtilisateur"));
    dto.setLibellePersonnalise((String) map.get("libellePersonnalise"));
    dto.setDescription((String) map.get("description"));
    dto.setDonneesDetaillees((String) map.get("donneesDetaillees"));
    dto.setConfigurationGraphique((String) map.get("configurationGraphique"));
    // Generic casts are unchecked, so only the outer type is verified here; the key and element
    // types of metadonnees and tags are not checked until they are used.
    dto.setMetadonnees((Map<String, Object>) map.get("metadonnees"));

    if (map.get("indicateurFiabilite") != null) {
      dto.setIndicateurFiabilite(new BigDecimal(map.get("indicateurFiabilite").toString()));
    }
    if (map.get("nombreElementsAnalyses") != null) {
      // Integer.valueOf needs plain integer text, so a value that arrives as a Double with text
      // like 3.0 throws NumberFormatException; the same holds for tempsCalculMs and
      // niveauPriorite.
      dto.setNombreElementsAnalyses(Integer.valueOf(map.get("nombreElementsAnalyses").toString()));
    }
    if (map.get("tempsCalculMs") != null) {
      dto.setTempsCalculMs(Long.valueOf(map.get("tempsCalculMs").toString()));
    }
    // Booleans are cast, not parsed: a present String such as "true" throws ClassCastException.
    dto.setTempsReel((Boolean) map.get("tempsReel"));
    dto.setNecessiteMiseAJour((Boolean) map.get("necessiteMiseAJour"));
    if (map.get("niveauPriorite") != null) {
      dto.setNiveauPriorite(Integer.valueOf(map.get("niveauPriorite").toString()));
    }
    dto.setTags((List<String>) map.get("tags"));

    return dto;
  }

  /** Parse une date ISO (accepte "YYYY-MM-DD", "YYYY-MM-DDTHH:mm:ss" et un espace à la place du "T"). */
  private static LocalDateTime parseDateTime(String dateStr) {
    if (dateStr == null || dateStr.isEmpty()) return null;
    try {
      // Every space becomes T, so YYYY-MM-DD HH:mm:ss turns into the ISO form LocalDateTime.parse
      // expects.
      String normalized = dateStr.replace(" ", "T");
      // The length check runs after the replacement; a 10-character string is taken as a date
      // alone and gets midnight appended, so YYYY-MM-DD becomes YYYY-MM-DDT00:00:00.
      if (normalized.length() == 10) {
        normalized = normalized + "T00:00:00";
      }
      return LocalDateTime.parse(normalized);
    } catch (Exception e) {
      return null;
    }
  }
}
