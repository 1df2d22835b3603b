/*
 * Backs a per-session member dashboard. After construction, init fills the profile, the counters
 * and percentages, and four display lists with fixed literal values, and the view reads them
 * through the getters. The action methods either change that state in place (removing an alert,
 * cancelling an event registration) or return a JSF navigation outcome ending in
 * faces-redirect=true. The nested static classes are serializable holders of display text and
 * styling tokens, and only two of their getters compute anything: Membre.getInitiales and
 * Evenement.getCouleurPrix. All state lives in this bean for the length of the session, and
 * nothing is read from or written to any outside source.
 */
package dev.lions.unionflow.client.view;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Backing bean pour le dashboard MEMBRE Gère l'affichage du contenu personnalisé pour le rôle MEMBRE
 */
@Named("membreDashboardBean")
@SessionScoped
public class MembreDashboardBean implements Serializable {
  /**
   * The bean is Serializable because session-scoped beans may be passivated; so are the nested
   * classes that it keeps in its fields.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Base navigation outcomes. voirEvenement and payerCotisations append their query parameters
   * after a '?', so each constant is used as the bare view id.
   */
  private static final String OUTCOME_MEMBRE_EVENEMENT = "membreEvenementPage";
  private static final String OUTCOME_MEMBRE_COTISATIONS = "membreCotisationsPage";

  // Données personnelles
  private Membre membre;
  /**
   * Display text that is shown as is. No method derives it from cotisationsPayees or
   * cotisationsTotales.
   */
  private String statutCotisations;
  /**
   * Plain counters, set once in initializeStatistiques and kept apart from the lists. For example,
   * evenementsInscrits is 3 while prochainsEvenements holds two entries, and annulerInscription
   * does not decrement it.
   */
  private int evenementsInscrits;
  private int aidesRecues;
  private int messagesNonLus;

  // Statistiques personnelles
  private int cotisationsPayees;
  private int cotisationsTotales;
  /**
   * A stored percentage that is never recomputed. It equals 10 * 100 / 12 = 83 under integer
   * division, but changing cotisationsPayees or cotisationsTotales through their setters leaves it
   * at its old value.
   */
  private int progressionCotisations;
  private int tauxParticipation;
  private int evenementsAssistes;
  /**
   * anciennete and dateAdhesionFormatee are preformatted strings, set independently of
   * Membre.dateAdhesion ("15/06/2020"), so a change to one is not reflected in the others.
   */
  private String anciennete;
  private String dateAdhesionFormatee;

  // Collections
  private List<Alerte> alertes = new ArrayList<>();
  /**
   * These lists, like alertes above, start empty at construction. The initialize methods can
   * therefore add to them directly, and the getters return an empty list rather than null until a
   * setter replaces them.
   */
  private List<Evenement> prochainsEvenements = new ArrayList<>();
  private List<Rappel> rappels = new ArrayList<>();
  private List<Activite> activiteRecente = new ArrayList<>();

  // Actions disponibles
  private boolean peutPayerCotisations;

  /**
   * Runs once after the container creates the bean, which means once per HTTP session given the
   * session scope. The six calls do not depend on each other. Each list initializer appends, so a
   * second call to init would duplicate every alert, event, reminder and activity.
   */
  @PostConstruct
  public void init() {
    initializeMembre();
    initializeStatistiques();
    initializeAlertes();
    initializeEvenements();
    initializeRappels();
    initializeActivite();
  }

  /**
   * Builds a new Membre each time, replacing any previous one. Given these names, getInitiales on
   * it yields "JD".
   */
  private void initializeMembre() {
    membre = new Membre();
    membre.setPrenom("Jean");
    membre.setNom("Dupont");
    membre.setNumeroMembre("M240001");
    membre.setTypeMembre("Membre Actif");
    membre.setDateAdhesion("15/06/2020");
    membre.setPhotoUrl(null); // Pas de photo pour le moment
  }

  private void initializeStatistiques() {
    statutCotisations = "À jour";
    evenementsInscrits = 3;
    aidesRecues = 2;
    messagesNonLus = 5;

    cotisationsPayees = 10;
    cotisationsTotales = 12;
    progressionCotisations = 83;
    tauxParticipation = 75;
    evenementsAssistes = 15;
    anciennete = "4 ans";
    dateAdhesionFormatee = "15 juin 2020";
    // payerCotisations returns its outcome whatever this flag holds. The flag is only exposed
    // through isPeutPayerCotisations.
    peutPayerCotisations = true;
  }

  /**
   * Adds the alerts in list order. marquerLue later removes them by identity, not by content.
   */
  private void initializeAlertes() {
    Alerte alerte1 = new Alerte();
    alerte1.setTitre("Cotisation de décembre");
    alerte1.setMessage("Votre cotisation mensuelle de décembre est due le 15/12/2024");
    alerte1.setDateRelative("Il y a 2 jours");
    alerte1.setIcone("pi-dollar");
    alerte1.setCouleurIcone("text-orange-500");
    // This alert background is a full CSS color value, while Rappel.couleurFond holds a token such
    // as surface-100, so the two fields do not hold the same kind of value.
    alerte1.setCouleurFond("rgba(255, 193, 7, 0.1)");
    alerte1.setCouleurBordure("border-orange-500");
    alertes.add(alerte1);

    Alerte alerte2 = new Alerte();
    alerte2.setTitre("Nouvel événement");
    alerte2.setMessage("Assemblée générale prévue le 28 décembre 2024");
    alerte2.setDateRelative("Hier");
    alerte2.setIcone("pi-calendar");
    alerte2.setCouleurIcone("text-blue-500");
    alerte2.setCouleurFond("rgba(13, 110, 253, 0.1)");
    alerte2.setCouleurBordure("border-blue-500");
    alertes.add(alerte2);
  }

  /**
   * The two events cover opposite cases. The first is free, registered and cancellable, and the
   * second is priced, pending and not cancellable, so getCouleurPrix gives text-green-500 for the
   * first and text-blue-500 for the second.
   */
  private void initializeEvenements() {
    Evenement event1 = new Evenement();
    event1.setTitre("Assemblée Générale Ordinaire");
    event1.setDateComplete("Samedi 28 décembre 2024 - 09h00");
    event1.setLieu("Siège de l'association");
    event1.setPrixFormate("Gratuit");
    event1.setNombreParticipants("45 inscrits");
    event1.setStatutInscription("Inscrit");
    // severityInscription pairs with statutInscription: Inscrit/success here, En attente/warning
    // below, and Annulé/danger set by annulerInscription. Any new status should set both fields.
    event1.setSeverityInscription("success");
    event1.setIconeType("pi-users");
    event1.setCouleurCategorie("bg-blue-500");
    event1.setCouleurBordure("border-blue-500");
    event1.setPeutAnnuler(true);
    prochainsEvenements.add(event1);

    Evenement event2 = new Evenement();
    event2.setTitre("Formation premiers secours");
    event2.setDateComplete("Dimanche 15 janvier 2025 - 14h00");
    event2.setLieu("Centre de formation");
    event2.setPrixFormate("2,500 FCFA");
    event2.setNombreParticipants("12 inscrits");
    event2.setStatutInscription("En attente");
    event2.setSeverityInscription("warning");
    event2.setIconeType("pi-heart");
    event2.setCouleurCategorie("bg-red-500");
    event2.setCouleurBordure("border-red-500");
    event2.setPeutAnnuler(false);
    prochainsEvenements.add(event2);
  }

  private void initializeRappels() {
    Rappel rappel1 = new Rappel();
    rappel1.setTitre("Cotisation décembre");
    rappel1.setEcheance("Dans 3 jours");
    rappel1.setIcone("pi-dollar");
    rappel1.setCouleurIcone("text-orange-500");
    rappel1.setCouleurFond("surface-100");
    rappels.add(rappel1);

    Rappel rappel2 = new Rappel();
    rappel2.setTitre("Renouvellement adhésion");
    rappel2.setEcheance("Dans 2 mois");
    rappel2.setIcone("pi-id-card");
    rappel2.setCouleurIcone("text-blue-500");
    rappel2.setCouleurFond("surface-100");
    rappels.add(rappel2);
  }

  /**
   * Adds the activities newest first, from five days to two weeks ago. Nothing sorts this list, so
   * insertion order is the order that getActiviteRecente returns.
   */
  private void initializeActivite() {
    Activite activite1 = new Activite();
    activite1.setTitre("Cotisation payée");
    activite1.setDescription("Cotisation de novembre 2024 - 5,000 FCFA");
    activite1.setDateRelative("Il y a 5 jours");
    activite1.setIcone("pi-check");
    activite1.setCouleurCategorie("bg-green-500");
    activiteRecente.add(activite1);

    Activite activite2 = new Activite();
    activite2.setTitre("Participation événement");
    activite2.setDescription("Sortie culturelle au musée");
    activite2.setDateRelative("Il y a 1 semaine");
    activite2.setIcone("pi-calendar");
    activite2.setCouleurCategorie("bg-blue-500");
    activiteRecente.add(activite2);

    Activite activite3 = new Activite();
    activite3.setTitre("Inscription événement");
    activite3.setDescription("Assemblée générale ordinaire");
    activite3.setDateRelative("Il y a 2 semaines");
    activite3.setIcone("pi-user-plus");
    activite3.setCouleurCategorie("bg-purple-500");
    activiteRecente.add(activite3);
  }

  // Actions
  public void marquerLue(Alerte alerte) {
    // List.remove matches with equals, and Alerte does not override it, so only the very instance
    // held in alertes is removed. An equal-looking copy leaves the list unchanged. Because
    // getAlertes returns this same list, the view sees the removal on its next read.
    alertes.remove(alerte);
  }

  public String voirEvenement(Evenement evenement) {
    // Builds, for example, membreEvenementPage?id=Assemblée Générale
    // Ordinaire&faces-redirect=true: the event title goes in unchanged as the id parameter.
    // faces-redirect=true makes JSF answer with a redirect to the target view. A null evenement
    // throws NullPointerException.
    return OUTCOME_MEMBRE_EVENEMENT + "?id=" + evenement.getTitre() + "&faces-redirect=true";
  }

  /**
   * Changes the given event in place, with no copy made, so when the event comes from
   * prochainsEvenements the list entry itself is updated. It stays in the list, and clearing
   * peutAnnuler makes isPeutAnnuler report false afterwards.
   */
  public void annulerInscription(Evenement evenement) {
    evenement.setStatutInscription("Annulé");
    evenement.setSeverityInscription("danger");
    evenement.setPeutAnnuler(false);
  }

  public String payerCotisations() {
    // Always returns the same redirect outcome and changes no state in the bean.
    return OUTCOME_MEMBRE_COTISATIONS + "?faces-redirect=true";
  }

  // Getters et Setters
  public Membre getMembre() {
    return membre;
  }

  public void setMembre(Membre membre) {
    this.membre = membre;
  }

  public String getStatutCotisations() {
    return statutCotisations;
  }

  public void setStatutCotisations(String statutCotisations) {
    this.statutCotisations = statutCotisations;
  }

  public int getEvenementsInscrits() {
    return evenementsInscrits;
  }

  public void setEvenementsInscrits(int evenementsInscrits) {
    this.evenementsInscrits = evenementsInscrits;
  }

  public int getAidesRecues() {
    return aidesRecues;
  }

  public void setAidesRecues(int aidesRecues) {
    this.aidesRecues = aidesRecues;
  }

  public int getMessagesNonLus() {
    return messagesNonLus;
  }

  public void setMessagesNonLus(int messagesNonLus) {
    this.messagesNonLus = messagesNonLus;
  }

  public int getCotisationsPayees() {
    return cotisationsPayees;
  }

  public void setCotisationsPayees(int cotisationsPayees) {
    this.cotisationsPayees = cotisationsPayees;
  }

  public int getCotisationsTotales() {
    return cotisationsTotales;
  }

  public void setCotisationsTotales(int cotisationsTotales) {
    this.cotisationsTotales = cotisationsTotales;
  }

  public int getProgressionCotisations() {
    return progressionCotisations;
  }

  public void setProgressionCotisations(int progressionCotisations) {
    this.progressionCotisations = progressionCotisations;
  }

  public int getTauxParticipation() {
    return tauxParticipation;
  }

  public void setTauxParticipation(int tauxParticipation) {
    this.tauxParticipation = tauxParticipation;
  }

  public int getEvenementsAssistes() {
    return evenementsAssistes;
  }

  public void setEvenementsAssistes(int evenementsAssistes) {
    this.evenementsAssistes = evenementsAssistes;
  }

  public String getAnciennete() {
    return anciennete;
  }

  public void setAnciennete(String anciennete) {
    this.anciennete = anciennete;
  }

  public String getDateAdhesionFormatee() {
    return dateAdhesionFormatee;
  }

  public void setDateAdhesionFormatee(String dateAdhesionFormatee) {
    this.dateAdhesionFormatee = dateAdhesionFormatee;
  }

  public List<Alerte> getAlertes() {
    // Returns the live list, not a copy, so marquerLue and any caller share the same object.
    return alertes;
  }

  public void setAlertes(List<Alerte> alertes) {
    // Replaces the list reference. If null is passed here, a later marquerLue throws
    // NullPointerException.
    this.alertes = alertes;
  }

  public List<Evenement> getProchainsEvenements() {
    return prochainsEvenements;
  }

  public void setProchainsEvenements(List<Evenement> prochainsEvenements) {
    this.prochainsEvenements = prochainsEvenements;
  }

  public List<Rappel> getRappels() {
    return rappels;
  }

  public void setRappels(List<Rappel> rappels) {
    this.rappels = rappels;
  }

  public List<Activite> getActiviteRecente() {
    return activiteRecente;
  }

  public void setActiviteRecente(List<Activite> activiteRecente) {
    this.activiteRecente = activiteRecente;
  }

  public boolean isPeutPayerCotisations() {
    return peutPayerCotisations;
  }

  public void setPeutPayerCotisations(boolean peutPayerCotisations) {
    this.peutPayerCotisations = peutPayerCotisations;
  }

  // Classes internes
  public static class Membre implements Serializable {
    private String prenom;
    private String nom;
    private String numeroMembre;
    private String typeMembre;
    private String dateAdhesion;
    /**
     * Left null by initializeMembre. getInitiales does not depend on it.
     */
    private String photoUrl;

    public String getPrenom() {
      return prenom;
    }

    public void setPrenom(String prenom) {
      this.prenom = prenom;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public String getNumeroMembre() {
      return numeroMembre;
    }

    public void setNumeroMembre(String numeroMembre) {
      this.numeroMembre = numeroMembre;
    }

    public String getTypeMembre() {
      return typeMembre;
    }

    public void setTypeMembre(String typeMembre) {
      this.typeMembre = typeMembre;
    }

    public String getDateAdhesion() {
      return dateAdhesion;
    }

    public void setDateAdhesion(String dateAdhesion) {
      this.dateAdhesion = dateAdhesion;
    }

    public String getPhotoUrl() {
      return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
      this.photoUrl = photoUrl;
    }

    public String getInitiales() {
      // Joins the first character of prenom and the first of nom, skipping either one when it is
      // null or empty. Jean Dupont gives JD, a null prenom with Dupont gives D, and both missing
      // give an empty string.
      return (prenom != null && !prenom.isEmpty() ? prenom.substring(0, 1) : "")
          + (nom != null && !nom.isEmpty() ? nom.substring(0, 1) : "");
    }
  }

  /**
   * Holds one alert's text and styling. It keeps the default Object equality, which is what makes
   * marquerLue remove by identity.
   */
  public static class Alerte implements Serializable {
    private String titre;
    private String message;
    private String dateRelative;
    private String icone;
    private String couleurIcone;
    private String couleurFond;
    private String couleurBordure;

    public String getTitre() {
      return titre;
    }

    public void setTitre(String titre) {
      this.titre = titre;
    }

    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public String getDateRelative() {
      return dateRelative;
    }

    public void setDateRelative(String dateRelative) {
      this.dateRelative = dateRelative;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(String icone) {
      this.icone = icone;
    }

    public String getCouleurIcone() {
      return couleurIcone;
    }

    public void setCouleurIcone(String couleurIcone) {
      this.couleurIcone = couleurIcone;
    }

    public String getCouleurFond() {
      return couleurFond;
    }

    public void setCouleurFond(String couleurFond) {
      this.couleurFond = couleurFond;
    }

    public String getCouleurBordure() {
      return couleurBordure;
    }

    public void setCouleurBordure(String couleurBordure) {
      this.couleurBordure = couleurBordure;
    }
  }

  /**
   * Holds one upcoming event as preformatted strings (date, price, participant count) plus a
   * cancellable flag. Only getCouleurPrix derives a value from them.
   */
  public static class Evenement implements Serializable {
    private String titre;
    private String dateComplete;
    private String lieu;
    private String prixFormate;
    private String nombreParticipants;
    private String statutInscription;
    private String severityInscription;
    private String iconeType;
    private String couleurCategorie;
    private String couleurBordure;
    /**
     * Defaults to false. annulerInscription sets it back to false once an event is cancelled.
     */
    private boolean peutAnnuler;

    public String getTitre() {
      return titre;
    }

    public void setTitre(String titre) {
      this.titre = titre;
    }

    public String getDateComplete() {
      return dateComplete;
    }

    public void setDateComplete(String dateComplete) {
      this.dateComplete = dateComplete;
    }

    public String getLieu() {
      return lieu;
    }

    public void setLieu(String lieu) {
      this.lieu = lieu;
    }

    public String getPrixFormate() {
      return prixFormate;
    }

    public void setPrixFormate(String prixFormate) {
      this.prixFormate = prixFormate;
    }

    public String getNombreParticipants() {
      return nombreParticipants;
    }

    public void setNombreParticipants(String nombreParticipants) {
      this.nombreParticipants = nombreParticipants;
    }

    public String getStatutInscription() {
      return statutInscription;
    }

    public void setStatutInscription(String statutInscription) {
      this.statutInscription = statutInscription;
    }

    public String getSeverityInscription() {
      return severityInscription;
    }

    public void setSeverityInscription(String severityInscription) {
      this.severityInscription = severityInscription;
    }

    public String getIconeType() {
      return iconeType;
    }

    public void setIconeType(String iconeType) {
      this.iconeType = iconeType;
    }

    public String getCouleurCategorie() {
      return couleurCategorie;
    }

    public void setCouleurCategorie(String couleurCategorie) {
      this.couleurCategorie = couleurCategorie;
    }

    public String getCouleurBordure() {
      return couleurBordure;
    }

    public void setCouleurBordure(String couleurBordure) {
      this.couleurBordure = couleurBordure;
    }

    public boolean isPeutAnnuler() {
      return peutAnnuler;
    }

    public void setPeutAnnuler(boolean peutAnnuler) {
      this.peutAnnuler = peutAnnuler;
    }

    public String getCouleurPrix() {
      // An exact, case-sensitive comparison with Gratuit: "Gratuit" gives text-green-500, while
      // "2,500 FCFA" or "gratuit" gives text-blue-500. prixFormate must be set first, because
      // equals is called on it and a null throws NullPointerException.
      return prixFormate.equals("Gratuit") ? "text-green-500" : "text-blue-500";
    }
  }

  /**
   * Holds one reminder. echeance is free text such as "Dans 3 jours", not a date, so no ordering
   * or expiry is computed from it.
   */
  public static class Rappel implements Serializable {
    private String titre;
    private String echeance;
    private String icone;
    private String couleurIcone;
    private String couleurFond;

    public String getTitre() {
      return titre;
    }

    public void setTitre(String titre) {
      this.titre = titre;
    }

    public String getEcheance() {
      return echeance;
    }

    public void setEcheance(String echeance) {
      this.echeance = echeance;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(String icone) {
      this.icone = icone;
    }

    public String getCouleurIcone() {
      return couleurIcone;
    }

    public void setCouleurIcone(String couleurIcone) {
      this.couleurIcone = couleurIcone;
    }

    public String getCouleurFond() {
      return couleurFond;
    }

    public void setCouleurFond(String couleurFond) {
      this.couleurFond = couleurFond;
    }
  }

  /**
   * Holds one past activity. As in Rappel, its date is relative text, and nothing here sorts or
   * ages the entries.
   */
  public static class Activite implements Serializable {
    private String titre;
    private String description;
    private String dateRelative;
    private String icone;
    private String couleurCategorie;

    public String getTitre() {
      return titre;
    }

    public void setTitre(String titre) {
      this.titre = titre;
    }

    public String getDescription() {
      return description;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public String getDateRelative() {
      return dateRelative;
    }

    public void setDateRelative(String dateRelative) {
      this.dateRelative = dateRelative;
    }

    public String getIcone() {
      return icone;
    }

    public void setIcone(String icone) {
      this.icone = icone;
    }

    public String getCouleurCategorie() {
      return couleurCategorie;
    }

    public void setCouleurCategorie(String couleurCategorie) {
      this.couleurCategorie = couleurCategorie;
    }
  }
}
