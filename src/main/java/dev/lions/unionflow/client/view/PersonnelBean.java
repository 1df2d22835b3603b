/*
 * Backs the signed-in member's personal page for one session. On first use it finds the member
 * whose email matches the session user. From that member and the member, contribution and event
 * REST clients it then builds profile statistics, a recent-activity feed, a document list and
 * notifications. init must load the profile first, because every other loader leaves an empty or
 * zeroed result when membre is null. Statistics are built before the activity list, so the action
 * count comes from the API rather than from that list. Each loader catches its own failures, logs
 * them and keeps whatever it had built so far; mettreAJourProfil sends edits back and actualiser
 * reloads the profile, statistics and activities.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.CotisationDTO;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.CotisationService;
import dev.lions.unionflow.client.service.EvenementService;
import dev.lions.unionflow.client.service.MembreService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la gestion de l'espace personnel de l'utilisateur connecté.
 * Connecté aux services REST : MembreService, EvenementService, CotisationService.
 * 
 * Récupère le membre via l'email de l'utilisateur connecté et charge les
 * données
 * depuis les APIs.
 */
@Named("personnelBean")
@SessionScoped
public class PersonnelBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(PersonnelBean.class.getName());

    /**
     * Source of the signed-in user whose email selects the member; when it or its current user is
     * null, no profile is loaded and every section stays empty or zeroed.
     */
    @Inject
    private UserSession userSession;

    /**
     * Used both to find the member (full list, filtered here by email) and to save profile edits.
     */
    @Inject
    @RestClient
    private MembreService membreService;

    /**
     * Event client; its calls return a map whose "data" key is read here as a list of event maps
     * keyed by field names such as "titre", "dateDebut" and "dateCreation".
     */
    @Inject
    @RestClient
    private EvenementService evenementService;

    /**
     * Contribution client queried by member id with a page index and size; the loaders ask for 10,
     * 20 or 100 items depending on the section.
     */
    @Inject
    @RestClient
    private CotisationService cotisationService;

    // État du bean
    private MembreDTO membre;
    /**
     * Replaced by a new object on every statistics load, so its fields read zero whenever no
     * member was found.
     */
    private StatistiquesProfil statistiques;
    /**
     * Each load assigns a new list before any API call, so after init this is never null;
     * actualiser sets it to null briefly before rebuilding it.
     */
    private List<ActiviteRecente> activitesRecentes;
    /**
     * Holds receipts built from paid contributions followed by two fixed entries; reloaded only by
     * init.
     */
    private List<DocumentPersonnel> documents;
    /**
     * Holds a welcome entry at index 0 followed by one entry per upcoming event; reloaded only by
     * init.
     */
    private List<NotificationPersonnelle> notifications;

    /**
     * Classe pour représenter les statistiques du profil.
     */
    public static class StatistiquesProfil implements Serializable {
        /**
         * Count of actions, taken from the API counts at load time (see calculerActionsRealisees).
         */
        private int actionsRealisees;
        /**
         * Estimated figure, 30% of the listed events, not a count of confirmed attendance.
         */
        private int evenementsParticipes;
        /**
         * Percentage from 0 to 100 of the member's contributions whose status is "PAYEE".
         */
        private double tauxParticipation;
        /**
         * Score from 3.0 to 5.0 derived from the participation rate, or a default of 4.0 or 0.0 on
         * failure.
         */
        private double evaluationMoyenne;

        // Getters et Setters
        public int getActionsRealisees() {
            return actionsRealisees;
        }

        public void setActionsRealisees(int actionsRealisees) {
            this.actionsRealisees = actionsRealisees;
        }

        public int getEvenementsParticipes() {
            return evenementsParticipes;
        }

        public void setEvenementsParticipes(int evenementsParticipes) {
            this.evenementsParticipes = evenementsParticipes;
        }

        public double getTauxParticipation() {
            return tauxParticipation;
        }

        public void setTauxParticipation(double tauxParticipation) {
            this.tauxParticipation = tauxParticipation;
        }

        public double getEvaluationMoyenne() {
            return evaluationMoyenne;
        }

        public void setEvaluationMoyenne(double evaluationMoyenne) {
            this.evaluationMoyenne = evaluationMoyenne;
        }
    }

    /**
     * Classe pour représenter une activité récente.
     */
    public static class ActiviteRecente implements Serializable {
        /**
         * Display title, for example "Cotisation " followed by the status, or "Événement: "
         * followed by the event title.
         */
        private String titre;
        private String description;
        /**
         * Already formatted relative text such as "il y a 5h", not a parseable date.
         */
        private String dateHeure;
        /**
         * Icon class name (for example "pi-dollar" or "pi-calendar") chosen by the kind of
         * activity.
         */
        private String icon;
        /**
         * Colour token such as "green-500" chosen by the kind of activity.
         */
        private String couleur;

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

        public String getDateHeure() {
            return dateHeure;
        }

        public void setDateHeure(String dateHeure) {
            this.dateHeure = dateHeure;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCouleur() {
            return couleur;
        }

        public void setCouleur(String couleur) {
            this.couleur = couleur;
        }
    }

    /**
     * Classe pour représenter un document personnel.
     */
    public static class DocumentPersonnel implements Serializable {
        /**
         * For receipts this is the contribution's own id; for the two fixed documents it is a new
         * random UUID on each load.
         */
        private UUID id;
        private String nom;
        private String type;
        private LocalDate dateCreation;
        /**
         * Fixed numbers set by chargerDocuments rather than measured from any file.
         */
        private long taille;

        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getNom() {
            return nom;
        }

        public void setNom(String nom) {
            this.nom = nom;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public LocalDate getDateCreation() {
            return dateCreation;
        }

        public void setDateCreation(LocalDate dateCreation) {
            this.dateCreation = dateCreation;
        }

        public long getTaille() {
            return taille;
        }

        public void setTaille(long taille) {
            this.taille = taille;
        }
    }

    /**
     * Classe pour représenter une notification personnelle.
     */
    public static class NotificationPersonnelle implements Serializable {
        /**
         * Random on every load, so the same event gets a different id after each reload.
         */
        private UUID id;
        private String titre;
        private String message;
        /**
         * Parsed from the event's dateCreation when possible, otherwise yesterday.
         */
        private LocalDate dateCreation;
        /**
         * Event notifications start unread; only the welcome entry is marked read.
         */
        private boolean lue;

        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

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

        public LocalDate getDateCreation() {
            return dateCreation;
        }

        public void setDateCreation(LocalDate dateCreation) {
            this.dateCreation = dateCreation;
        }

        public boolean isLue() {
            return lue;
        }

        public void setLue(boolean lue) {
            this.lue = lue;
        }
    }

    /**
     * Initialise le bean et charge le profil du membre connecté.
     */
    @PostConstruct
    public void init() {
        // Must come first: every loader below checks membre and does nothing, or returns defaults,
        // when it is null.
        chargerProfil();
        // Runs while activitesRecentes is still null, so calculerActionsRealisees counts
        // contributions and events from the API instead of using the activity list.
        chargerStatistiques();
        chargerActivitesRecentes();
        chargerDocuments();
        chargerNotifications();
    }

    /**
     * Charge le profil du membre connecté via son email.
     */
    private void chargerProfil() {
        // Any failure here logs the error and shows a message; membre then keeps its previous
        // value, which is null on the first load.
        try {
            // If the session or its user is missing, membre is left untouched rather than cleared.
            if (userSession != null && userSession.getCurrentUser() != null) {
                String email = userSession.getCurrentUser().getEmail();
                if (email != null) {
                    // Fetches every member and matches the email client-side with String.equals,
                    // so the match is case-sensitive; with duplicate emails the first one in list
                    // order wins.
                    List<MembreDTO> membres = membreService.listerTous();
                    this.membre = membres.stream()
                            .filter(m -> email.equals(m.getEmail()))
                            .findFirst()
                            .orElse(null);
                    
                    // No match sets membre to null, so on a reload a member who is no longer found
                    // loses the profile and the sections built after it come out empty.
                    if (this.membre == null) {
                        LOGGER.warning(() -> "Aucun membre trouvé pour l'email: " + email);
                    } else {
                        LOGGER.info("Profil chargé pour le membre: " + this.membre.getNomComplet());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors du chargement du profil: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Impossible de charger votre profil. Veuillez réessayer.");
        }
    }

    /**
     * Charge les statistiques du profil.
     * Si les appels API échouent, initialise à 0.
     */
    private void chargerStatistiques() {
        // A fresh object starts with all four values at zero, which is what the page shows when
        // membre is null.
        this.statistiques = new StatistiquesProfil();
        
        try {
            // Each calculer method catches its own exceptions and returns a default, so one
            // failing API call does not blank the other statistics.
            if (this.membre != null) {
                // Calculer les actions réalisées (cotisations + événements + autres activités)
                this.statistiques.setActionsRealisees(calculerActionsRealisees());

                // Estimer les événements participés
                this.statistiques.setEvenementsParticipes(calculerEvenementsParticipes());

                // Calculer le taux de participation (basé sur les cotisations)
                this.statistiques.setTauxParticipation(calculerTauxParticipation());

                // Calculer l'évaluation moyenne (basée sur la participation)
                this.statistiques.setEvaluationMoyenne(calculerEvaluationMoyenne());
            }
        } catch (Exception e) {
            // Resets every field to zero, including the evaluation, whose own error default would
            // otherwise be 4.0.
            LOGGER.severe(() -> "Erreur lors du calcul des statistiques: " + e.getMessage());
            // En cas d'erreur, initialiser à 0
            initialiserStatistiquesVides();
        }
    }

    /**
     * Calcule le nombre d'actions réalisées par le membre.
     * Basé sur les activités récentes (cotisations + événements).
     */
    private int calculerActionsRealisees() {
        // Utiliser le nombre d'activités récentes si disponible
        if (this.activitesRecentes != null && !this.activitesRecentes.isEmpty()) {
            // Reached only when the list was already filled, which the shown calls to this method
            // never allow, since both clear the list first.
            return this.activitesRecentes.size();
        }
        
        // Sinon, calculer depuis les cotisations et événements
        try {
            // Returns zero without any API call when no member is loaded.
            if (this.membre == null) {
                return 0;
            }
            
            // Compter les cotisations du membre
            List<CotisationDTO> cotisations = cotisationService.obtenirParMembre(membre.getId(), 0, 100);
            int nbCotisations = cotisations != null ? cotisations.size() : 0;
            
            // Compter les événements
            Map<String, Object> evenementsMap = evenementService.listerTous(0, 100, "dateDebut", "desc");
            int nbEvenements = 0;
            // A missing map or missing "data" key counts as zero events rather than failing.
            if (evenementsMap != null && evenementsMap.containsKey("data")) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> content = 
                    (List<Map<String, Object>>) evenementsMap.get("data");
                nbEvenements = content != null ? content.size() : 0;
            }
            
            // Example: 3 contributions and 8 events give 11 actions.
            return nbCotisations + nbEvenements;
        } catch (Exception e) {
            LOGGER.warning(() -> "Erreur lors du calcul des actions: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Estime le nombre d'événements participés par le membre
     * à partir des événements récupérés depuis l'API.
     */
    private int calculerEvenementsParticipes() {
        try {
            if (this.membre == null) {
                return 0;
            }
            
            // Récupérer tous les événements
            Map<String, Object> evenementsMap = evenementService.listerTous(0, 100, "dateDebut", "desc");
            // A missing map, key or list all give zero.
            if (evenementsMap == null || !evenementsMap.containsKey("data")) {
                return 0;
            }
            
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> content = 
                (List<Map<String, Object>>) evenementsMap.get("data");
            
            if (content == null) {
                return 0;
            }
            
            // Estimation : 30% des événements
            return (int) (content.size() * 0.3);
        } catch (Exception e) {
            LOGGER.warning(() -> "Erreur lors du calcul des événements: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Calcule le taux de participation du membre.
     * Basé sur les cotisations payées vs total.
     */
    private double calculerTauxParticipation() {
        try {
            if (this.membre == null) {
                return 0.0;
            }
            
            // Récupérer les cotisations du membre
            List<CotisationDTO> cotisations = cotisationService.obtenirParMembre(membre.getId(), 0, 100);
            // No contributions gives 0.0 rather than dividing by zero.
            if (cotisations == null || cotisations.isEmpty()) {
                return 0.0;
            }
            
            // Calculer le taux (cotisations payées / total)
            long payees = cotisations.stream()
                    .filter(c -> "PAYEE".equals(c.getStatut()))
                    .count();
            
            // Example: 3 paid out of 4 gives 3 * 100.0 / 4 = 75.0.
            return cotisations.size() > 0 ? (payees * 100.0 / cotisations.size()) : 0.0;
        } catch (Exception e) {
            LOGGER.warning(() -> "Erreur lors du calcul du taux de participation: " + e.getMessage());
            return 0.0;
        }
    }

    /**
     * Calcule l'évaluation moyenne du membre.
     * Basée sur la participation et les cotisations.
     */
    private double calculerEvaluationMoyenne() {
        try {
            if (this.membre == null) {
                // Default used when no member is loaded; the error path below returns the same
                // 4.0.
                return 4.0;
            }
            
            // Calculer une évaluation basée sur la participation
            double tauxParticipation = calculerTauxParticipation();
            
            // Évaluation basée sur le taux de participation et la régularité des cotisations
            List<CotisationDTO> cotisations = cotisationService.obtenirParMembre(membre.getId(), 0, 100);
            // Rates below 25 keep this base of 3.0, and each threshold is inclusive, so exactly
            // 50.0 gives 4.0.
            double baseNote = 3.0;
            
            if (tauxParticipation >= 90.0) {
                baseNote = 5.0;
            } else if (tauxParticipation >= 75.0) {
                baseNote = 4.5;
            } else if (tauxParticipation >= 50.0) {
                baseNote = 4.0;
            } else if (tauxParticipation >= 25.0) {
                baseNote = 3.5;
            }
            
            // Bonus si membre actif (plus de 10 cotisations)
            if (cotisations != null && cotisations.size() > 10) {
                baseNote = Math.min(5.0, baseNote + 0.2);
            }
            
            // Arrondir à 1 décimale
            return Math.round(baseNote * 10.0) / 10.0;
        } catch (Exception e) {
            LOGGER.warning(() -> "Erreur lors du calcul de l'évaluation: " + e.getMessage());
            return 4.0;
        }
    }

    /**
     * Charge les activités récentes du membre via les API REST.
     * Récupère les cotisations et événements.
     */
    private void chargerActivitesRecentes() {
        // A new list is assigned before the try, so a failure anywhere below still leaves a
        // non-null list.
        this.activitesRecentes = new ArrayList<>();
        
        try {
            // With no member the feed stays empty, and the connection entry is not added either.
            if (this.membre != null) {
                // Charger les cotisations récentes du membre
                List<CotisationDTO> cotisations = cotisationService.obtenirParMembre(membre.getId(), 0, 10);
                if (cotisations != null) {
                    for (CotisationDTO cot : cotisations) {
                        ActiviteRecente act = new ActiviteRecente();
                        act.setTitre("Cotisation " + (cot.getStatut() != null ? cot.getStatut() : ""));
                        // A null amount is shown as "0" and a null currency code falls back to
                        // "FCFA".
                        act.setDescription("Montant: " + (cot.getMontantPaye() != null ? cot.getMontantPaye() : "0") + 
                                         " " + (cot.getCodeDevise() != null ? cot.getCodeDevise() : "FCFA"));
                        
                        // The payment date takes precedence over the creation date; each is
                        // converted with toString and parsed by the string overload of
                        // formatDateRelative.
                        if (cot.getDatePaiement() != null) {
                            act.setDateHeure(formatDateRelative(cot.getDatePaiement().toString()));
                        } else if (cot.getDateCreation() != null) {
                            act.setDateHeure(formatDateRelative(cot.getDateCreation().toString()));
                        } else {
                            act.setDateHeure("Récemment");
                        }
                        
                        act.setIcon("pi-dollar");
                        act.setCouleur("green-500");
                        activitesRecentes.add(act);
                    }
                }
                
                // Charger les événements à venir
                Map<String, Object> evenementsMap = evenementService.listerAVenir(0, 5);
                if (evenementsMap != null && evenementsMap.containsKey("data")) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> content = 
                        (List<Map<String, Object>>) evenementsMap.get("data");
                    
                    if (content != null) {
                        for (Map<String, Object> evtMap : content) {
                            ActiviteRecente act = new ActiviteRecente();
                            act.setTitre("Événement: " + (evtMap.get("titre") != null ? evtMap.get("titre").toString() : ""));
                            act.setDescription("Événement à venir");
                            
                            if (evtMap.get("dateDebut") != null) {
                                // Upcoming events usually have a future start date, which the
                                // formatter renders as "dans N jours".
                                act.setDateHeure(formatDateRelative(evtMap.get("dateDebut").toString()));
                            } else {
                                act.setDateHeure("Bientôt");
                            }
                            
                            act.setIcon("pi-calendar");
                            act.setCouleur("blue-500");
                            activitesRecentes.add(act);
                        }
                    }
                }
                
                // Ajouter une activité de connexion en tête de liste
                ActiviteRecente connexion = new ActiviteRecente();
                connexion.setTitre("Connexion système");
                connexion.setDescription("Dernière connexion réussie");
                connexion.setDateHeure("il y a 2h");
                connexion.setIcon("pi-sign-in");
                connexion.setCouleur("purple-500");
                // Inserted at index 0 so it stays first, and the 10-item cut below always keeps
                // it.
                activitesRecentes.add(0, connexion);
                
                // Limiter à 10 activités
                if (activitesRecentes.size() > 10) {
                    // A copy of the first ten, as the subList view is not serializable. Keeps index 0
                    // (the connection entry) plus the first 9 other items.
                    activitesRecentes = new ArrayList<>(activitesRecentes.subList(0, 10));
                }
            }
        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors du chargement des activités: " + e.getMessage());
            // En cas d'erreur, afficher au moins la connexion
            if (activitesRecentes.isEmpty()) {
                ActiviteRecente act = new ActiviteRecente();
                act.setTitre("Connexion système");
                act.setDescription("Dernière connexion réussie");
                act.setDateHeure("Récemment");
                act.setIcon("pi-sign-in");
                act.setCouleur("blue-500");
                activitesRecentes.add(act);
            }
        }
    }
    
    /**
     * Formate une date en format relatif (il y a X heures, etc.)
     */
    private String formatDateRelative(String dateStr) {
        try {
            // Strips a trailing "Z" so an ISO instant string parses as a local date-time; a string
            // with a numeric offset or without a time part fails to parse and yields "Récemment".
            LocalDateTime date = LocalDateTime.parse(dateStr.replace("Z", ""));
            // Truncates toward zero, so 1 hour 59 minutes ago counts as 1 hour.
            long hours = ChronoUnit.HOURS.between(date, LocalDateTime.now());
            
            // Future dates come first: 36 hours ahead gives 1 whole day, shown as "dans 1 jour",
            // and less than 24 hours ahead gives "dans moins d'un jour".
            if (date.isAfter(LocalDateTime.now())) {
                long jours = ChronoUnit.DAYS.between(LocalDateTime.now(), date);
                return jours < 1 ? "dans moins d'un jour" : "dans " + jours + " jour" + (jours > 1 ? "s" : "");
            } else if (hours < 1) {
                return "il y a moins d'une heure";
            } else if (hours < 24) {
                // Example: 5 hours ago gives "il y a 5h"; 23 hours is still shown in hours.
                return "il y a " + hours + "h";
            } else {
                // For example, 50 hours ago gives 2 days, shown as "il y a 2 jours".
                long days = ChronoUnit.DAYS.between(date, LocalDateTime.now());
                return "il y a " + days + " jour" + (days > 1 ? "s" : "");
            }
        } catch (Exception e) {
            return "Récemment";
        }
    }
    
    /**
     * Formate une date en format relatif (version LocalDate).
     */
    private String formatDateRelative(LocalDate date) {
        try {
            // Counts whole calendar days from the date to today; the branches assume the date is
            // today or in the past.
            long days = ChronoUnit.DAYS.between(date, LocalDate.now());
            
            if (days == 0) {
                return "Aujourd'hui";
            } else if (days == 1) {
                return "Hier";
            } else if (days < 7) {
                return "il y a " + days + " jour" + (days > 1 ? "s" : "");
            } else if (days < 30) {
                // Example: 10 days gives 10 / 7 = 1, shown as "il y a 1 semaine"; 20 days gives 2
                // weeks.
                long weeks = days / 7;
                return "il y a " + weeks + " semaine" + (weeks > 1 ? "s" : "");
            } else {
                // Months are taken as 30 days, so 45 days gives 1 mois and 95 days gives 3 mois.
                long months = days / 30;
                return "il y a " + months + " mois";
            }
        } catch (Exception e) {
            return "Récemment";
        }
    }

    /**
     * Charge les documents du membre.
     * Récupère les reçus de cotisations payées et des documents génériques.
     */
    private void chargerDocuments() {
        // A new list is assigned before any API call, so documents is never null after a load.
        this.documents = new ArrayList<>();

        try {
            if (this.membre != null) {
                // Récupérer les reçus de cotisations payées comme documents
                List<CotisationDTO> cotisations = cotisationService.obtenirParMembre(membre.getId(), 0, 20);
                if (cotisations != null) {
                    for (CotisationDTO cot : cotisations) {
                        // A receipt needs both the exact status "PAYEE" and a payment date,
                        // because that date becomes the document date.
                        if ("PAYEE".equals(cot.getStatut()) && cot.getDatePaiement() != null) {
                            DocumentPersonnel doc = new DocumentPersonnel();
                            doc.setId(cot.getId());
                            doc.setNom("Reçu de cotisation - " + 
                                     (cot.getNumeroReference() != null ? cot.getNumeroReference() : "N/A"));
                            doc.setType("PDF");
                            doc.setDateCreation(cot.getDatePaiement().toLocalDate());
                            doc.setTaille(245000L); // Estimation
                            documents.add(doc);
                        }
                    }
                }
                
                // Ajouter des documents génériques
                DocumentPersonnel doc1 = new DocumentPersonnel();
                // A random id means these fixed entries have no stable identity across loads.
                doc1.setId(UUID.randomUUID());
                doc1.setNom("Certificat d'adhésion.pdf");
                doc1.setType("PDF");
                // Date placed six months before today.
                doc1.setDateCreation(LocalDate.now().minusMonths(6));
                doc1.setTaille(512000L);
                documents.add(doc1);
                
                DocumentPersonnel doc2 = new DocumentPersonnel();
                doc2.setId(UUID.randomUUID());
                doc2.setNom("Règlement intérieur.pdf");
                doc2.setType("PDF");
                // Date placed three months before today, so this entry appears newer than the
                // certificate.
                doc2.setDateCreation(LocalDate.now().minusMonths(3));
                doc2.setTaille(1024000L);
                documents.add(doc2);
            }
        } catch (Exception e) {
            // Receipts added before a failure stay in the list; the two fixed documents are added
            // only when no exception occurs first.
            LOGGER.warning("Erreur lors du chargement des documents: " + e.getMessage());
        }
    }

    /**
     * Charge les notifications du membre.
     * Crée des notifications basées sur les événements à venir,
     * précédées d'une notification de bienvenue.
     */
    private void chargerNotifications() {
        // A new list is assigned before any API call, so notifications is never null after a load.
        this.notifications = new ArrayList<>();
        
        try {
            if (this.membre != null) {
                // Notifications basées sur les événements à venir
                Map<String, Object> evenementsMap = evenementService.listerAVenir(0, 5);
                if (evenementsMap != null && evenementsMap.containsKey("data")) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> content = 
                        (List<Map<String, Object>>) evenementsMap.get("data");
                    if (content != null) {
                        for (Map<String, Object> evtMap : content) {
                            NotificationPersonnelle notif = new NotificationPersonnelle();
                            notif.setId(UUID.randomUUID());
                            notif.setTitre("Nouvel événement");
                            notif.setMessage("Un nouvel événement a été programmé: " + 
                                           (evtMap.get("titre") != null ? evtMap.get("titre").toString() : ""));
                            
                            if (evtMap.get("dateCreation") != null) {
                                try {
                                    // Keeps the first 10 characters, the yyyy-MM-dd date part of
                                    // an ISO date-time; shorter or unparseable values throw and
                                    // fall back to yesterday.
                                    LocalDate dateNotif = LocalDate.parse(evtMap.get("dateCreation").toString().substring(0, 10));
                                    notif.setDateCreation(dateNotif);
                                } catch (Exception e) {
                                    notif.setDateCreation(LocalDate.now().minusDays(1));
                                }
                            } else {
                                notif.setDateCreation(LocalDate.now().minusDays(1));
                            }
                            
                            notif.setLue(false);
                            notifications.add(notif);
                        }
                    }
                }
                
                // Notification de bienvenue
                NotificationPersonnelle notif1 = new NotificationPersonnelle();
                notif1.setId(UUID.randomUUID());
                notif1.setTitre("Bienvenue");
                notif1.setMessage("Bienvenue dans votre espace personnel UnionFlow");
                notif1.setDateCreation(LocalDate.now().minusDays(7));
                notif1.setLue(true);
                // Inserted at index 0 so the welcome entry comes first; it is not added when the
                // event call throws, since the catch skips it.
                notifications.add(0, notif1);
            }
        } catch (Exception e) {
            LOGGER.warning("Erreur lors du chargement des notifications: " + e.getMessage());
        }
    }

    /**
     * Met à jour le profil du membre via le service REST.
     */
    public void mettreAJourProfil() {
        try {
            if (this.membre != null) {
                // Sends the whole edited member under its own id and replaces the local copy with
                // the server's answer; on failure the local copy keeps the unsaved edits.
                this.membre = membreService.modifier(this.membre.getId(), this.membre);
                // With no member loaded nothing is sent and no message is shown.
                ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Votre profil a été mis à jour avec succès.");
            }
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de la mise à jour du profil: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de mettre à jour votre profil. Veuillez réessayer.");
        }
    }

    /**
     * Actualise les données du profil depuis les services REST.
     */
    public void actualiser() {
        // As at init, the statistics are counted from the API, not from the activity list of the
        // previous load, which is cleared first. Documents and notifications are not reloaded here.
        chargerProfil();
        // Clearing the list makes chargerStatistiques count actions from the API again instead of
        // returning the old list's size.
        this.activitesRecentes = null;
        chargerStatistiques();
        chargerActivitesRecentes();
        // Added even when the reloads above failed, so the page can show an error message next to
        // this success message.
        ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Données actualisées.");
    }

    /**
     * Initialise les statistiques à 0 en cas d'erreur.
     */
    private void initialiserStatistiquesVides() {
        // Assumes statistiques was already created, which chargerStatistiques does before it can
        // reach the caller of this method.
        this.statistiques.setActionsRealisees(0);
        this.statistiques.setEvenementsParticipes(0);
        this.statistiques.setTauxParticipation(0.0);
        this.statistiques.setEvaluationMoyenne(0.0);
    }

    /**
     * Ajoute un message FacesMessage.
     */
    private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
        // Needs an active faces request; a null client id makes the message global rather than
        // tied to one component.
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, summary, detail));
    }

    // Getters et Setters
    public MembreDTO getMembre() {
        // May be null when no member matched the session email or the profile load failed.
        return membre;
    }

    public void setMembre(MembreDTO membre) {
        // The views can replace the member used by mettreAJourProfil through this setter.
        this.membre = membre;
    }

    public StatistiquesProfil getStatistiques() {
        return statistiques;
    }

    public void setStatistiques(StatistiquesProfil statistiques) {
        this.statistiques = statistiques;
    }

    /**
     * Holds at most 10 entries, the connection entry first when a member was loaded.
     */
    public List<ActiviteRecente> getActivitesRecentes() {
        return activitesRecentes;
    }

    public void setActivitesRecentes(List<ActiviteRecente> activitesRecentes) {
        this.activitesRecentes = activitesRecentes;
    }

    public List<DocumentPersonnel> getDocuments() {
        return documents;
    }

    public void setDocuments(List<DocumentPersonnel> documents) {
        this.documents = documents;
    }

    /**
     * Welcome entry first, then the event notifications in API order.
     */
    public List<NotificationPersonnelle> getNotifications() {return notifications;}

    public void setNotifications(List<NotificationPersonnelle> notifications) {
        this.notifications = notifications;
    }
}
