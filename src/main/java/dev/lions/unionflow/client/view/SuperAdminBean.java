/*
 * Builds the dashboard state for a super-administrator session. When the bean is created, it
 * fetches associations through a REST client and derives an organisation count, a member total and
 * a top-five list by member count. The remaining KPIs, lists and the revenue block are filled with
 * zero, "0 FCFA" or empty placeholders. Gauge percentages are computed from the totals against
 * fixed targets, so they must be computed after those totals are assigned. Action methods return
 * redirecting navigation outcomes, formatting getters turn the stored numbers into display
 * strings, and the nested static classes are plain holders for rows and blocks.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.service.AssociationService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Session scope gives each user session one instance and one run of init. The figures loaded then
 * stay as first computed until the session ends or a setter replaces them. The EL name
 * superAdminBean is how pages reach these getters and actions.
 */
@Named("superAdminBean")
@SessionScoped
public class SuperAdminBean implements Serializable {

  /**
   * Session-scoped beans implement Serializable so the container can passivate them. The logger is
   * static, so it is not part of the serialized state.
   */
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(SuperAdminBean.class.getName());

  /**
   * These are logical outcome names. Each action method appends "?faces-redirect=true", so JSF
   * answers with a redirect and the browser issues a fresh GET for the target page. The page then
   * shows its own URL, and a refresh does not resubmit the form.
   */
  private static final String OUTCOME_ENTITE_NOUVELLE = "entiteNouvellePage";
  private static final String OUTCOME_ENTITE_GESTION = "entiteGestionPage";
  private static final String OUTCOME_SUPER_ADMIN_RAPPORTS = "superAdminRapportsPage";
  private static final String OUTCOME_SUPER_ADMIN_CONFIGURATION = "superAdminConfigurationPage";
  private static final String OUTCOME_SUPER_ADMIN_ALERTES = "superAdminAlertesPage";
  private static final String OUTCOME_SUPER_ADMIN_ACTIVITE = "superAdminActivitePage";

  /**
   * This is a MicroProfile REST client proxy. initializeKPIs and initializeEntites each call it
   * separately, so a session start makes two remote calls.
   */
  @Inject @RestClient private AssociationService associationService;

  // Informations utilisateur
  private String nomComplet;
  /**
   * Captured once in init with the pattern day/month/year hour:minute, from the server clock at
   * bean creation rather than from any stored login record.
   */
  private String derniereConnexion;

  // KPIs principaux
  private int totalEntites;
  private int totalAdministrateurs;
  private int totalMembres;
  /**
   * A display string ending in " FCFA". calculerPourcentagesJauges strips its non-digits and
   * parses the rest to fill the revenue gauge, so any new format must still leave only the
   * amount's digits.
   */
  private String revenusGlobaux;
  private int alertesCount;
  private String croissanceEntites;

  /** Évolution du nombre de membres (pourcentage). Par défaut 0 tant que non calculé. */
  private String croissanceMembres = "0";

  /** Évolution des revenus (pourcentage). Par défaut 0 tant que non calculé. */
  private String croissanceRevenus = "0";

  /** Nombre de nouvelles entités récemment. Par défaut 0 tant que non calculé. */
  private int nouvellesEntites = 0;

  /** Nombre d'utilisateurs actifs. Par défaut 0 tant que non calculé. */
  private int utilisateursActifs = 0;

  /** Pourcentage pour la jauge Membres (0-100). Calculé dynamiquement. */
  private int pourcentageMembres = 0;

  /** Pourcentage pour la jauge Organisations (0-100). Calculé dynamiquement. */
  private int pourcentageOrganisations = 0;

  /** Pourcentage pour la jauge Revenus (0-100). Calculé dynamiquement. */
  private int pourcentageRevenus = 0;

  /** Pourcentage pour la jauge Activité (0-100). Calculé dynamiquement. */
  private int pourcentageActivite = 0;

  /**
   * Read by calculerPourcentagesJauges against a target of 100. A value of 40 gives a 40 percent
   * activity gauge.
   */
  private int activiteJournaliere;

  // KPIs Commerciales
  private int totalSouscriptions;
  private int souscriptionsActives;
  private int souscriptionsExpirantSous30Jours;
  private float tauxConversion;
  /**
   * These start at ZERO rather than null so the *Format getters can format them even before
   * initializeKPIs runs or if it fails.
   */
  private java.math.BigDecimal revenusStarter = java.math.BigDecimal.ZERO;
  private java.math.BigDecimal revenusStandard = java.math.BigDecimal.ZERO;
  private java.math.BigDecimal revenusPremmium = java.math.BigDecimal.ZERO;
  private java.math.BigDecimal revenusCristal = java.math.BigDecimal.ZERO;

  // KPIs Techniques
  private float disponibiliteSysteme;
  private int tempsReponsMoyen;
  private int ticketsSupportOuverts;
  private float satisfactionClient;

  // Listes et collections
  private List<Alerte> alertesRecentes;
  private List<Entite> topEntites;
  private List<TypeEntite> repartitionTypes;
  private List<Activite> activitesRecentes;
  private List<EvolutionMois> evolutionEntites;
  /**
   * Built by initializeRevenus with placeholder strings, today's date and an empty evolution list.
   */
  private RevenusData revenus;

  // Période pour l'évolution
  private String periodeEvolution = "12M";

  /**
   * Runs once after injection, so associationService is already available. The KPI step and the
   * top-entities step each catch their own exceptions, so a failed remote call in one still lets
   * the later steps assign their lists and revenue defaults.
   */
  @PostConstruct
  public void init() {
    initializeUserInfo();
    initializeKPIs();
    initializeAlertes();
    initializeEntites();
    initializeRepartitionTypes();
    initializeActivites();
    initializeEvolution();
    initializeRevenus();
  }

  /**
   * The displayed name is a fixed label, not read from any identity source.
   */
  private void initializeUserInfo() {
    this.nomComplet = "Administrateur Système";
    this.derniereConnexion =
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
  }

  /**
   * The totals reflect only the associations returned by listerToutes(0, 1000). Any associations
   * that call does not return are not counted.
   */
  private void initializeKPIs() {
    try {
      // The member total sums getNombreMembres over the returned list, counting a null count as 0.
      // For example, counts of 12, null and 30 give 42.
      List<AssociationDTO> associations =
          associationService.listerToutes(0, 1000);
      // Compter toutes les organisations
      this.totalEntites = associations.size();

      this.totalAdministrateurs = associations.size();

      // Calculer le total des membres
      this.totalMembres =
          associations.stream()
              .mapToInt(
                  a -> a.getNombreMembres() != null ? a.getNombreMembres().intValue() : 0)
              .sum();

      // Revenus globaux - valeur par défaut
      this.revenusGlobaux = "0 FCFA";

      // Alertes - valeur par défaut
      this.alertesCount = 0;

      // Croissance des entités - valeur par défaut
      this.croissanceEntites = "0";
      this.nouvellesEntites = 0;

      // Croissance des membres - valeur par défaut
      this.croissanceMembres = "0";

      // Croissance des revenus - valeur par défaut
      this.croissanceRevenus = "0";

      // Activité journalière - valeur par défaut
      this.activiteJournaliere = 0;

      // Utilisateurs actifs - valeur par défaut
      this.utilisateursActifs = 0;

      // Calculer les pourcentages pour les jauges (après toutes les autres KPIs)
      calculerPourcentagesJauges();

      // KPIs Commerciales - valeurs par défaut
      this.totalSouscriptions = 0;
      // The commercial and technical KPIs assigned from here on are not read by
      // calculerPourcentagesJauges, which is why they can follow that call.
      this.souscriptionsActives = 0;
      this.souscriptionsExpirantSous30Jours = 0;
      this.tauxConversion = 0;
      this.revenusStarter = java.math.BigDecimal.ZERO;
      this.revenusStandard = java.math.BigDecimal.ZERO;
      this.revenusPremmium = java.math.BigDecimal.ZERO;
      this.revenusCristal = java.math.BigDecimal.ZERO;

      // KPIs Techniques - valeurs par défaut
      this.disponibiliteSysteme = 0;
      this.tempsReponsMoyen = 0;
      this.ticketsSupportOuverts = 0;
      this.satisfactionClient = 0;

    } catch (Exception e) {
      // Reached when the remote call or any later step in the try throws. Only the three totals
      // and revenusGlobaux are reset. calculerPourcentagesJauges is skipped, so every gauge keeps
      // its initial 0. Fields assigned after the failing step keep their declared values; for
      // example, croissanceEntites stays null if the failure came first.
      LOGGER.severe("Erreur lors du calcul des KPIs: " + e.getMessage());
      // Valeurs par défaut
      this.totalEntites = 0;
      this.totalAdministrateurs = 0;
      this.totalMembres = 0;
      this.revenusGlobaux = "0 FCFA";
    }
  }

  /**
   * An empty list rather than null, so getAlertesRecentes is safe to iterate even though nothing
   * here adds alerts.
   */
  private void initializeAlertes() {
    this.alertesRecentes = new ArrayList<>();
  }

  private void initializeEntites() {
    // Assigned before the try so that a failed fetch leaves an empty list instead of null. The
    // result is replaced only when the whole stream completes.
    this.topEntites = new ArrayList<>();
    try {
      List<AssociationDTO> associations =
          associationService.listerToutes(0, 1000);
      // Trier par nombre de membres et prendre le top 5
      this.topEntites =
          associations.stream()
              .sorted(
                  (a1, a2) -> {
                    // A null member count sorts as 0. Comparing m2 to m1 puts larger counts first.
                    // Stream.sorted is stable on this ordered stream, so equal counts keep the
                    // service's order. For example, 40, null and 120 become 120, 40, 0, and then
                    // only the first five are kept.
                    int m1 = a1.getNombreMembres() != null ? a1.getNombreMembres().intValue() : 0;
                    int m2 = a2.getNombreMembres() != null ? a2.getNombreMembres().intValue() : 0;
                    return Integer.compare(m2, m1); // Ordre décroissant
                  })
              .limit(5)
              .map(
                  a -> {
                    // Each kept association becomes an Entite that copies its id, name and type
                    // string, with a missing member count stored as 0.
                    Entite entite = new Entite();
                    entite.setId(a.getId());
                    entite.setNom(a.getNom());
                    entite.setTypeEntite(
                        a.getTypeAssociation()); // Utiliser les Strings directement
                    entite.setNombreMembres(
                        a.getNombreMembres() != null ? a.getNombreMembres().intValue() : 0);
                    return entite;
                  })
              .collect(Collectors.toList());
    } catch (Exception e) {
      // Logs only the message. topEntites keeps the empty list set before the try.
      LOGGER.severe("Erreur lors du chargement des top entités: " + e.getMessage());
    }
  }

  /**
   * The type breakdown starts empty. Nothing here fills it, so the getter returns an empty list,
   * not null.
   */
  private void initializeRepartitionTypes() {
    this.repartitionTypes = new ArrayList<>();
  }

  private void initializeActivites() {
    this.activitesRecentes = new ArrayList<>();
  }

  /**
   * The evolution list starts empty regardless of periodeEvolution, which only the getter and
   * setter touch.
   */
  private void initializeEvolution() {
    this.evolutionEntites = new ArrayList<>();
  }

  /**
   * Every revenue field is a preformatted string. Amounts use the " FCFA" suffix and growth values
   * are bare "0".
   */
  private void initializeRevenus() {
    this.revenus = new RevenusData();

    // Revenus - valeurs par défaut
    this.revenus.setMensuel("0 FCFA");
    this.revenus.setAnnuel("0 FCFA");
    this.revenus.setCroissance("0");
    this.revenus.setMoyenne("0 FCFA");
    this.revenus.setCroissanceMensuelle("0");
    this.revenus.setObjectifAnnuel("0 FCFA");
    // The last-update label is the date only, as day/month/year from the server clock at bean
    // creation.
    this.revenus.setDerniereMAJ(
        LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
    // Replaces the list already created by RevenusData's field initializer with another empty
    // list, leaving no months to chart.
    this.revenus.setEvolution(new ArrayList<>());
  }

  // Méthodes d'action
  public String creerEntite() {
    // The outcome name with the redirect flag. For example, this returns
    // "entiteNouvellePage?faces-redirect=true".
    return OUTCOME_ENTITE_NOUVELLE + "?faces-redirect=true";
  }

  public String gererEntites() {
    return OUTCOME_ENTITE_GESTION + "?faces-redirect=true";
  }

  public String genererRapport() {
    return OUTCOME_SUPER_ADMIN_RAPPORTS + "?faces-redirect=true";
  }

  public String configurer() {
    return OUTCOME_SUPER_ADMIN_CONFIGURATION + "?faces-redirect=true";
  }

  /**
   * Requires a non-null alerte, because getTitre is called on it directly. The void return makes
   * JSF stay on the current view, and the only effect is an info log line.
   */
  public void voirAlerte(final Alerte alerte) {
    LOGGER.info("Voir alerte: " + alerte.getTitre());
  }

  public String voirToutesAlertes() {
    return OUTCOME_SUPER_ADMIN_ALERTES + "?faces-redirect=true";
  }

  public String voirTouteActivite() {
    return OUTCOME_SUPER_ADMIN_ACTIVITE + "?faces-redirect=true";
  }

  /**
   * Only writes an info log line. Nothing is built or returned to the client.
   */
  public void exporterRapportFinancier() {
    LOGGER.info("Export du rapport financier généré");
  }

  // Getters et Setters basiques
  public String getNomComplet() {
    return nomComplet;
  }

  public void setNomComplet(final String nomComplet) {
    this.nomComplet = nomComplet;
  }

  public String getDerniereConnexion() {
    return derniereConnexion;
  }

  public void setDerniereConnexion(final String derniereConnexion) {
    this.derniereConnexion = derniereConnexion;
  }

  public int getTotalEntites() {
    return totalEntites;
  }

  public void setTotalEntites(final int totalEntites) {
    this.totalEntites = totalEntites;
  }

  public int getTotalAdministrateurs() {
    return totalAdministrateurs;
  }

  public void setTotalAdministrateurs(final int totalAdministrateurs) {
    this.totalAdministrateurs = totalAdministrateurs;
  }

  public int getTotalMembres() {
    return totalMembres;
  }

  public void setTotalMembres(final int totalMembres) {
    this.totalMembres = totalMembres;
  }

  public String getRevenusGlobaux() {
    return revenusGlobaux;
  }

  public void setRevenusGlobaux(final String revenusGlobaux) {
    this.revenusGlobaux = revenusGlobaux;
  }

  public int getAlertesCount() {
    return alertesCount;
  }

  public void setAlertesCount(final int alertesCount) {
    this.alertesCount = alertesCount;
  }

  public String getCroissanceEntites() {
    return croissanceEntites;
  }

  public void setCroissanceEntites(final String croissanceEntites) {
    this.croissanceEntites = croissanceEntites;
  }

  public int getActiviteJournaliere() {
    return activiteJournaliere;
  }

  public void setActiviteJournaliere(final int activiteJournaliere) {
    this.activiteJournaliere = activiteJournaliere;
  }

  // Getters et Setters pour nouveaux KPIs Commerciales
  public int getTotalSouscriptions() {
    return totalSouscriptions;
  }

  public void setTotalSouscriptions(final int totalSouscriptions) {
    this.totalSouscriptions = totalSouscriptions;
  }

  public int getSouscriptionsActives() {
    return souscriptionsActives;
  }

  public void setSouscriptionsActives(final int souscriptionsActives) {
    this.souscriptionsActives = souscriptionsActives;
  }

  public int getSouscriptionsExpirantSous30Jours() {
    return souscriptionsExpirantSous30Jours;
  }

  public void setSouscriptionsExpirantSous30Jours(final int souscriptionsExpirantSous30Jours) {
    this.souscriptionsExpirantSous30Jours = souscriptionsExpirantSous30Jours;
  }

  public float getTauxConversion() {
    return tauxConversion;
  }

  public void setTauxConversion(final float tauxConversion) {
    this.tauxConversion = tauxConversion;
  }

  public java.math.BigDecimal getRevenusStarter() {
    return revenusStarter;
  }

  public void setRevenusStarter(final java.math.BigDecimal revenusStarter) {
    this.revenusStarter = revenusStarter;
  }

  public java.math.BigDecimal getRevenusStandard() {
    return revenusStandard;
  }

  public void setRevenusStandard(final java.math.BigDecimal revenusStandard) {
    this.revenusStandard = revenusStandard;
  }

  public java.math.BigDecimal getRevenusPremmium() {
    return revenusPremmium;
  }

  public void setRevenusPremmium(final java.math.BigDecimal revenusPremmium) {
    this.revenusPremmium = revenusPremmium;
  }

  public java.math.BigDecimal getRevenusCristal() {
    return revenusCristal;
  }

  public void setRevenusCristal(final java.math.BigDecimal revenusCristal) {
    this.revenusCristal = revenusCristal;
  }

  // Getters et Setters pour nouveaux KPIs Techniques
  public float getDisponibiliteSysteme() {
    return disponibiliteSysteme;
  }

  public void setDisponibiliteSysteme(final float disponibiliteSysteme) {
    this.disponibiliteSysteme = disponibiliteSysteme;
  }

  public int getTempsReponsMoyen() {
    return tempsReponsMoyen;
  }

  public void setTempsReponsMoyen(final int tempsReponsMoyen) {
    this.tempsReponsMoyen = tempsReponsMoyen;
  }

  public int getTicketsSupportOuverts() {
    return ticketsSupportOuverts;
  }

  public void setTicketsSupportOuverts(final int ticketsSupportOuverts) {
    this.ticketsSupportOuverts = ticketsSupportOuverts;
  }

  public float getSatisfactionClient() {
    return satisfactionClient;
  }

  public void setSatisfactionClient(final float satisfactionClient) {
    this.satisfactionClient = satisfactionClient;
  }

  // Méthodes pour formater les valeurs
  public String getRevenusStarterFormat() {
    // %,.0f formats the BigDecimal with no decimals and the default locale's grouping separator.
    // For example, 1234567 gives "1,234,567 FCFA" in an English locale, and the suffix is appended
    // after it.
    return String.format("%,.0f FCFA", revenusStarter);
  }

  public String getRevenusStandardFormat() {
    return String.format("%,.0f FCFA", revenusStandard);
  }

  public String getRevenusPremmiumFormat() {
    return String.format("%,.0f FCFA", revenusPremmium);
  }

  public String getRevenusCristalFormat() {
    return String.format("%,.0f FCFA", revenusCristal);
  }

  public String getTauxConversionFormat() {
    // Rounds to one decimal and appends a literal percent sign. For example, 12.34 gives "12.3%",
    // and the default 0 gives "0.0%".
    return String.format("%.1f%%", tauxConversion);
  }

  public String getDisponibiliteSystemeFormat() {
    return String.format("%.1f%%", disponibiliteSysteme);
  }

  public String getSatisfactionClientFormat() {
    // Rounds to one decimal and appends "/5". For example, 4.2 gives "4.2/5".
    return String.format("%.1f/5", satisfactionClient);
  }

  public List<Alerte> getAlertesRecentes() {
    return alertesRecentes;
  }

  public void setAlertesRecentes(final List<Alerte> alertesRecentes) {
    this.alertesRecentes = alertesRecentes;
  }

  public List<Entite> getTopEntites() {
    return topEntites;
  }

  public void setTopEntites(final List<Entite> topEntites) {
    this.topEntites = topEntites;
  }

  public List<TypeEntite> getRepartitionTypes() {
    return repartitionTypes;
  }

  public void setRepartitionTypes(final List<TypeEntite> repartitionTypes) {
    this.repartitionTypes = repartitionTypes;
  }

  public List<Activite> getActivitesRecentes() {
    return activitesRecentes;
  }

  public void setActivitesRecentes(final List<Activite> activitesRecentes) {
    this.activitesRecentes = activitesRecentes;
  }

  public List<EvolutionMois> getEvolutionEntites() {
    return evolutionEntites;
  }

  public void setEvolutionEntites(final List<EvolutionMois> evolutionEntites) {
    this.evolutionEntites = evolutionEntites;
  }

  public RevenusData getRevenus() {
    return revenus;
  }

  public void setRevenus(final RevenusData revenus) {
    this.revenus = revenus;
  }

  public String getPeriodeEvolution() {
    return periodeEvolution;
  }

  public void setPeriodeEvolution(final String periodeEvolution) {
    this.periodeEvolution = periodeEvolution;
  }

  public String getCroissanceMembres() {
    return croissanceMembres;
  }

  public void setCroissanceMembres(final String croissanceMembres) {
    this.croissanceMembres = croissanceMembres;
  }

  public String getCroissanceRevenus() {
    return croissanceRevenus;
  }

  public void setCroissanceRevenus(final String croissanceRevenus) {
    this.croissanceRevenus = croissanceRevenus;
  }

  public int getNouvellesEntites() {
    return nouvellesEntites;
  }

  public void setNouvellesEntites(final int nouvellesEntites) {
    this.nouvellesEntites = nouvellesEntites;
  }

  public int getUtilisateursActifs() {
    return utilisateursActifs;
  }

  public void setUtilisateursActifs(final int utilisateursActifs) {
    this.utilisateursActifs = utilisateursActifs;
  }

  /**
   * Calcule les pourcentages pour les jauges basées sur les valeurs réelles et les objectifs. Les
   * pourcentages sont calculés relativement à des objectifs prédéfinis.
   */
  private void calculerPourcentagesJauges() {
    // Objectifs (peuvent être adaptés selon les besoins)
    final int objectifMembres = 1000; // Objectif de membres
    // Each gauge is an integer percentage of its target, truncated and capped at 100, and 0 when
    // the value is not positive. For members against 1000: 250 gives 25, 999 gives 99 and 1500
    // gives 100. For organisations against 50: 13 gives 26 and 60 gives 100.
    final int objectifOrganisations = 50; // Objectif d'organisations

    // Calcul du pourcentage pour les Membres
    this.pourcentageMembres =
        totalMembres > 0 ? Math.min(100, (totalMembres * 100) / objectifMembres) : 0;

    // Calcul du pourcentage pour les Organisations
    this.pourcentageOrganisations =
        totalEntites > 0 ? Math.min(100, (totalEntites * 100) / objectifOrganisations) : 0;

    // Calcul du pourcentage pour les Revenus (extraire la valeur numérique de la chaîne)
    try {
      // Removes every non-digit character, so "2 500 000 FCFA" becomes "2500000". Grouping and
      // decimal marks are dropped as well, so a string like "1,5" is read as the whole number 15.
      final String revenusStr = revenusGlobaux.replaceAll("[^0-9]", "");
      // An empty string means the text held no digits. Long.parseLong would throw on it, so this
      // branch sets 0 directly.
      if (!revenusStr.isEmpty()) {
        // A digit string above Long.MAX_VALUE throws NumberFormatException, and a null
        // revenusGlobaux throws NullPointerException. The catch below turns both into a 0 gauge.
        final long revenusLong = Long.parseLong(revenusStr);
        // The revenue target is 10,000,000 in the same unit as the parsed amount.
        final long objectifRevenus = 10000000; // Objectif de revenus (10 millions FCFA)
        // The percentage is computed in long before the int cast, so large amounts do not wrap
        // before the cap. For example, 2500000 * 100 / 10000000 gives 25, any amount of 10000000
        // or more gives 100, and the default "0 FCFA" gives 0.
        this.pourcentageRevenus =
            revenusLong > 0 ? Math.min(100, (int) ((revenusLong * 100) / objectifRevenus)) : 0;
      } else {
        // Reached when revenusGlobaux contains no digit at all.
        this.pourcentageRevenus = 0;
      }
    } catch (Exception e) {
      // En cas d'erreur de parsing, pourcentage par défaut à 0
      this.pourcentageRevenus = 0;
    }

    // Calcul du pourcentage pour l'Activité
    final int objectifActivite = 100; // Objectif d'activité journalière
    // The target is 100, so the percentage equals the daily activity up to the cap. For example,
    // 40 gives 40, 250 gives 100, and 0 or a negative value gives 0.
    this.pourcentageActivite =
        activiteJournaliere > 0 ? Math.min(100, (activiteJournaliere * 100) / objectifActivite) : 0;
  }

  public int getPourcentageMembres() {
    return pourcentageMembres;
  }

  public void setPourcentageMembres(final int pourcentageMembres) {
    this.pourcentageMembres = pourcentageMembres;
  }

  public int getPourcentageOrganisations() {
    return pourcentageOrganisations;
  }

  public void setPourcentageOrganisations(final int pourcentageOrganisations) {
    this.pourcentageOrganisations = pourcentageOrganisations;
  }

  public int getPourcentageRevenus() {
    return pourcentageRevenus;
  }

  public void setPourcentageRevenus(final int pourcentageRevenus) {
    this.pourcentageRevenus = pourcentageRevenus;
  }

  public int getPourcentageActivite() {
    return pourcentageActivite;
  }

  public void setPourcentageActivite(final int pourcentageActivite) {
    this.pourcentageActivite = pourcentageActivite;
  }

  // Classes internes pour les données structurées
  public static class Alerte {
    /**
     * Holds one alert row. The date, icon and colour are kept as preformatted strings, voirAlerte
     * reads only titre, and nothing in this bean creates instances.
     */
    private UUID id;
    private String titre;
    private String entite;
    private String date;
    private String icone;
    private String couleur;

    public UUID getId() {
      return id;
    }

    public void setId(final UUID id) {
      this.id = id;
    }

    public String getTitre() {
      return titre;
    }

    public void setTitre(final String titre) {
      this.titre = titre;
    }

    public String getEntite() {
      return entite;
    }

    public void setEntite(final String entite) {
      this.entite = entite;
    }

    public String getDate() {
      return date;
    }

    public void setDate(final String date) {
      this.date = date;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(final String icone) {
      this.icone = icone;
    }

    public String getCouleur() {
      return couleur;
    }

    public void setCouleur(final String couleur) {
      this.couleur = couleur;
    }
  }

  /**
   * Holds one row of the top-five list built by initializeEntites. typeEntite holds the
   * association type string exactly as returned, and nombreMembres is 0 when the source count was
   * missing.
   */
  public static class Entite {
    private UUID id;
    private String nom;
    private String typeEntite;
    private int nombreMembres;

    public UUID getId() {
      return id;
    }

    public void setId(final UUID id) {
      this.id = id;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(final String nom) {
      this.nom = nom;
    }

    public String getTypeEntite() {
      return typeEntite;
    }

    public void setTypeEntite(final String typeEntite) {
      this.typeEntite = typeEntite;
    }

    public int getNombreMembres() {
      return nombreMembres;
    }

    public void setNombreMembres(final int nombreMembres) {
      this.nombreMembres = nombreMembres;
    }
  }

  /**
   * Holds one slice of the type breakdown. nombre and pourcentage are stored exactly as set,
   * because nothing here computes one from the other.
   */
  public static class TypeEntite {
    private String nom;
    private String description;
    private int nombre;
    private int pourcentage;
    private String icone;
    private String couleurBg;
    private String couleurTexte;

    public String getNom() {
      return nom;
    }

    public void setNom(final String nom) {
      this.nom = nom;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(final String description) {
      this.description = description;
    }

    public int getNombre() {
      return nombre;
    }

    public void setNombre(final int nombre) {
      this.nombre = nombre;
    }

    public int getPourcentage() {
      return pourcentage;
    }

    public void setPourcentage(final int pourcentage) {
      this.pourcentage = pourcentage;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(final String icone) {
      this.icone = icone;
    }

    public String getCouleurBg() {
      return couleurBg;
    }

    public void setCouleurBg(final String couleurBg) {
      this.couleurBg = couleurBg;
    }

    public String getCouleurTexte() {
      return couleurTexte;
    }

    public void setCouleurTexte(final String couleurTexte) {
      this.couleurTexte = couleurTexte;
    }
  }

  /**
   * Holds one entry of recent activity. The date and all labels are plain strings, with no parsing
   * or validation in the setters.
   */
  public static class Activite {
    private UUID id;
    private String description;
    private String entite;
    private String date;
    private String icone;
    private String utilisateur;
    private String details;

    public UUID getId() {
      return id;
    }

    public void setId(final UUID id) {
      this.id = id;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(final String description) {
      this.description = description;
    }

    public String getEntite() {
      return entite;
    }

    public void setEntite(final String entite) {
      this.entite = entite;
    }

    public String getDate() {
      return date;
    }

    public void setDate(final String date) {
      this.date = date;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(final String icone) {
      this.icone = icone;
    }

    public String getUtilisateur() {
      return utilisateur;
    }

    public void setUtilisateur(final String utilisateur) {
      this.utilisateur = utilisateur;
    }

    public String getDetails() {
      return details;
    }

    public void setDetails(final String details) {
      this.details = details;
    }
  }

  /**
   * Holds one bar of the evolution chart. valeur and hauteur are set independently, so a caller
   * that fills this must scale hauteur itself.
   */
  public static class EvolutionMois {
    private String periode;
    private int valeur;
    private int hauteur;

    public String getPeriode() {
      return periode;
    }

    public void setPeriode(final String periode) {
      this.periode = periode;
    }

    public int getValeur() {
      return valeur;
    }

    public void setValeur(final int valeur) {
      this.valeur = valeur;
    }

    public int getHauteur() {
      return hauteur;
    }

    public void setHauteur(final int hauteur) {
      this.hauteur = hauteur;
    }
  }

  /**
   * Holds the revenue summary block. Amounts and growth rates are preformatted strings, so a
   * caller that needs arithmetic must parse them back.
   */
  public static class RevenusData {
    private String mensuel;
    private String annuel;
    private String croissance;
    private String moyenne;
    private String croissanceMensuelle;
    private String objectifAnnuel;
    private String derniereMAJ;
    /**
     * Starts as an empty list, so getEvolution never returns null unless setEvolution is given
     * null.
     */
    private List<MoisRevenu> evolution = new ArrayList<>();

    public String getMensuel() {
      return mensuel;
    }

    public void setMensuel(final String mensuel) {
      this.mensuel = mensuel;
    }

    public String getAnnuel() {
      return annuel;
    }

    public void setAnnuel(final String annuel) {
      this.annuel = annuel;
    }

    public String getCroissance() {
      return croissance;
    }

    public void setCroissance(final String croissance) {
      this.croissance = croissance;
    }

    public String getMoyenne() {
      return moyenne;
    }

    public void setMoyenne(final String moyenne) {
      this.moyenne = moyenne;
    }

    public String getCroissanceMensuelle() {
      return croissanceMensuelle;
    }

    public void setCroissanceMensuelle(final String croissanceMensuelle) {
      this.croissanceMensuelle = croissanceMensuelle;
    }

    public String getObjectifAnnuel() {
      return objectifAnnuel;
    }

    public void setObjectifAnnuel(final String objectifAnnuel) {
      this.objectifAnnuel = objectifAnnuel;
    }

    public String getDerniereMAJ() {
      return derniereMAJ;
    }

    public void setDerniereMAJ(final String derniereMAJ) {
      this.derniereMAJ = derniereMAJ;
    }

    public List<MoisRevenu> getEvolution() {
      return evolution;
    }

    public void setEvolution(final List<MoisRevenu> evolution) {
      this.evolution = evolution;
    }
  }

  /**
   * Holds one month of the revenue chart. valeur is a display string, while hauteur is an int set
   * separately for the bar height.
   */
  public static class MoisRevenu {
    private String nom;
    private int hauteur;
    private String valeur;

    public String getNom() {
      return nom;
    }

    public void setNom(final String nom) {
      this.nom = nom;
    }

    public int getHauteur() {
      return hauteur;
    }

    public void setHauteur(final int hauteur) {
      this.hauteur = hauteur;
    }

    public String getValeur() {
      return valeur;
    }

    public void setValeur(final String valeur) {
      this.valeur = valeur;
    }
  }
}
