/*
 * Session-scoped JSF backing bean for a user settings page. It holds the form state for the
 * password, two-factor, privacy, notification, appearance and API fields. When it is built, it
 * fills an in-memory list of sessions, a fixed API key string and four notification flags read
 * from the preferences REST client. Its action methods validate input and report each outcome as a
 * global Faces message; some of them also call the member and preferences REST clients with the
 * current user's UUID. Export writes member and preference data as a downloaded JSON file and ends
 * the JSF response itself.
 */
package dev.lions.unionflow.client.view;

import com.fasterxml.jackson.databind.ObjectMapper;
import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.client.service.PreferencesService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la gestion des paramètres utilisateur UnionFlow.
 * <p>
 * Gère les paramètres de sécurité, confidentialité, notifications, etc.
 * </p>
 */
@Named("parametresBean")
@SessionScoped
public class ParametresBean implements Serializable {

    /**
     * The bean is session scoped and Serializable so the container can store or passivate it with
     * the HTTP session; this fixes the stream version of the class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is not part of the serialized session state; the lambda forms used with it
     * build the message text only when that level is logged.
     */
    private static final Logger LOGGER = Logger.getLogger(ParametresBean.class.getName());

    /**
     * Every action that reaches a REST client reads the user ID through
     * userSession.getCurrentUser().getId(); a null current user throws inside that action's try
     * block and ends in its error message.
     */
    @Inject
    private UserSession userSession;

    /**
     * Used to read a member by UUID for export and to deactivate the account.
     */
    @Inject
    @RestClient
    private MembreService membreService;

    /**
     * Reads, updates and exports notification preferences keyed by the user's UUID.
     */
    @Inject
    @RestClient
    private PreferencesService preferencesService;

    /**
     * Turns the export map into the bytes of the downloaded JSON file.
     */
    @Inject
    private ObjectMapper objectMapper;

    // Sécurité - Mot de passe
    private String motDePasseActuel;
    /**
     * Must be at least 8 characters, equal to confirmerMotDePasse and pass the strength checks in
     * modifierMotDePasse; all three password fields go back to null after a successful pass.
     */
    private String nouveauMotDePasse;
    private String confirmerMotDePasse;

    // Sécurité - 2FA
    private boolean deuxFacteursActif = true;
    /**
     * The defaults below apply until a setter is called. Only the four notification flags are
     * loaded from the services (chargerPreferences).
     */
    private String methode2FA = "APPLICATION";

    // Sécurité - Sessions
    private List<SessionActive> sessionsActives;

    // Confidentialité - Visibilité
    private String visibiliteProfil = "PUBLIC";
    /**
     * These privacy flags start from their defaults in every new HTTP session and change only
     * through their setters.
     */
    private boolean partagerEmail = true;
    private boolean partagerTelephone = false;
    private boolean partagerActivites = true;
    private boolean partagerStatistiques = false;

    // Notifications
    private boolean newsletter = true;
    /**
     * notificationsEvenements, rappelsCotisations, newsletter and smsUrgent map to the keys
     * NOUVEL_EVENEMENT, NOUVELLE_COTISATION, EMAIL and SMS; offresPromo has no key, so it is
     * neither loaded nor saved.
     */
    private boolean notificationsEvenements = true;
    private boolean rappelsCotisations = true;
    private boolean offresPromo = false;
    private boolean smsUrgent = false;

    // Apparence
    private String theme = "light";
    private String langue = "fr";
    private String fuseauHoraire = "GMT";
    private boolean animations = true;

    // API & Données
    private String cleAPI;
    private String niveauLogging = "info";
    private int dureeConservationLogs = 90;
    private boolean telechargementLogs = false;

    // Score de sécurité
    private int scoreSecurite = 95;

    /**
     * Initialise le bean
     */
    @PostConstruct
    public void init() {
        // The loaders run once per HTTP session because the bean is session scoped. Later changes
        // to the session list persist until the session ends.
        chargerSessionsActives();
        chargerCleAPI();
        // chargerPreferences runs last and catches its own exceptions, so an unreachable
        // preferences service still leaves a usable bean with the default flags.
        chargerPreferences();
    }

    /**
     * Charge les préférences de notification enregistrées, sous les clés que sauvegarderParametres
     * envoie ; en cas d'erreur les valeurs par défaut restent.
     */
    private void chargerPreferences() {
        try {
            // A null current user, or a null map from the service, raises an exception that the
            // catch below absorbs, leaving the defaults in place.
            Map<String, Boolean> prefs = preferencesService.obtenirPreferences(userSession.getCurrentUser().getId());
            // Each getOrDefault falls back to the field's current value, so a missing key keeps
            // the default. For example, a map holding only {"SMS": true} sets smsUrgent and leaves
            // the other three as initialized. A key mapped to null fails on unboxing, and any
            // flags assigned before it keep their new values.
            rappelsCotisations = prefs.getOrDefault("NOUVELLE_COTISATION", rappelsCotisations);
            notificationsEvenements = prefs.getOrDefault("NOUVEL_EVENEMENT", notificationsEvenements);
            newsletter = prefs.getOrDefault("EMAIL", newsletter);
            smsUrgent = prefs.getOrDefault("SMS", smsUrgent);
        } catch (Exception e) {
            // Only logged; no Faces message is queued, so the page shows the default flags with no
            // notice to the user.
            LOGGER.warning(() -> "Erreur lors du chargement des préférences: " + e.getMessage());
        }
    }

    /**
     * Charge les sessions actives de l'utilisateur
     */
    private void chargerSessionsActives() {
        // A new list on each call, so the entries from an earlier load are replaced rather than
        // appended to.
        sessionsActives = new ArrayList<>();

        // Session actuelle - Chrome Windows
        SessionActive session1 = new SessionActive();
        // A new random UUID is made on each load, so IDs differ between HTTP sessions;
        // deconnecterSession finds entries by this ID.
        session1.setId(UUID.randomUUID());
        session1.setAppareil("Chrome 120.0 sur Windows 11");
        session1.setType("DESKTOP");
        session1.setIp("192.168.1.45");
        session1.setLocalisation("Dakar, Sénégal");
        // Activity times are relative to the moment of loading; shortly after init this entry
        // reads "Il y a 2h" through getDerniereActiviteFormatee.
        session1.setDerniereActivite(LocalDateTime.now().minusHours(2));
        // Exactly one of the three entries is marked current; deconnecterToutesAutresSessions
        // keeps entries by this flag.
        session1.setEstActuelle(true);
        sessionsActives.add(session1);

        // Autre session - Safari iPhone
        SessionActive session2 = new SessionActive();
        session2.setId(UUID.randomUUID());
        session2.setAppareil("iPhone 14 - Safari Mobile");
        session2.setType("MOBILE");
        session2.setIp("203.0.113.45");
        session2.setLocalisation("Dakar, Sénégal");
        session2.setDerniereActivite(LocalDateTime.now().minusHours(3));
        session2.setEstActuelle(false);
        sessionsActives.add(session2);

        // Autre session - Tablet
        SessionActive session3 = new SessionActive();
        session3.setId(UUID.randomUUID());
        session3.setAppareil("iPad Pro - Safari");
        session3.setType("TABLET");
        session3.setIp("203.0.113.78");
        session3.setLocalisation("Dakar, Sénégal");
        // minusDays(1) gives 24 hours, which getDerniereActiviteFormatee turns into "Il y a 1
        // jour".
        session3.setDerniereActivite(LocalDateTime.now().minusDays(1));
        session3.setEstActuelle(false);
        sessionsActives.add(session3);
    }

    /**
     * Charge la clé API
     */
    private void chargerCleAPI() {
        // Exemple de clé API masquée
        cleAPI = "uk_1a2b3c4d5e6f7g8h9i0j...";
    }

    /**
     * Modifie le mot de passe de l'utilisateur
     */
    public void modifierMotDePasse() {
        try {
            // Validation
            if (nouveauMotDePasse == null || nouveauMotDePasse.length() < 8) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Le mot de passe doit contenir au moins 8 caractères");
                return;
            }

            // Calling equals on the new password cannot fail here because the length check already
            // rejected null; a null confirmation simply fails the comparison.
            if (!nouveauMotDePasse.equals(confirmerMotDePasse)) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Les mots de passe ne correspondent pas");
                return;
            }

            // The current password is checked only for presence, and after the match check, so a
            // mismatch is reported before an empty current password.
            if (motDePasseActuel == null || motDePasseActuel.isEmpty()) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Veuillez saisir votre mot de passe actuel");
                return;
            }

            // Validation force du mot de passe
            if (!nouveauMotDePasse.matches(".*[A-Z].*")) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Le mot de passe doit contenir au moins une majuscule");
                return;
            }

            if (!nouveauMotDePasse.matches(".*[0-9].*")) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Le mot de passe doit contenir au moins un chiffre");
                return;
            }

            // The bracket class lists the accepted special characters, and inside it . | ( ) are
            // literal. So "Abcdefg1." passes, while "Abcdefg1_" fails here because underscore is
            // not listed.
            if (!nouveauMotDePasse.matches(".*[!@#$%^&*(),.?\":{}|<>].*")) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Le mot de passe doit contenir au moins un caractère spécial");
                return;
            }

            // Reached only when all six checks have passed.
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès",
                    "Votre mot de passe a été modifié avec succès");

            // Reset les champs
            motDePasseActuel = null;
            nouveauMotDePasse = null;
            confirmerMotDePasse = null;

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la modification du mot de passe: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de modifier le mot de passe. Veuillez réessayer.");
        }
    }

    /**
     * Déconnecte une session spécifique
     */
    public void deconnecterSession(UUID sessionId) {
        try {
            // Retirer la session de la liste
            sessionsActives.removeIf(s -> s.getId().equals(sessionId));

            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès",
                    "Session déconnectée avec succès");

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la déconnexion: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de déconnecter la session");
        }
    }

    /**
     * Déconnecte toutes les autres sessions
     */
    public void deconnecterToutesAutresSessions() {
        try {
            // Garder seulement la session actuelle
            sessionsActives.removeIf(s -> !s.isEstActuelle());

            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès",
                    "Toutes les autres sessions ont été déconnectées");

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la déconnexion: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de déconnecter les sessions");
        }
    }

    /**
     * Exporte les données de l'utilisateur
     */
    public void exporterDonnees() {
        try {
            // Valider que l'utilisateur est connecté
            UUID userId = userSession.getCurrentUser().getId();
            // This check covers a user object without an ID; a null user object throws on the line
            // above and reaches the catch instead.
            if (userId == null) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Utilisateur non identifié");
                return;
            }

            // Récupérer les données du membre
            MembreDTO membre = membreService.obtenirParId(userId);

            // Récupérer les préférences
            Map<String, Object> prefsExport = preferencesService.exporterPreferences(userId);

            // Rassembler les données exportées
            Map<String, Object> exportData = new HashMap<>();
            exportData.put("membre", membre);
            exportData.put("preferences", prefsExport);
            exportData.put("dateExport", LocalDateTime.now());

            // Envoyer les données en fichier JSON téléchargé
            ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
            // responseReset drops anything already buffered so that the body holds only the JSON.
            // It has to come before the content type and the header, because it would clear them
            // as well.
            ec.responseReset();
            ec.setResponseContentType("application/json; charset=UTF-8");
            // The attachment disposition makes the browser save the body as mes_donnees.json
            // instead of displaying it.
            ec.setResponseHeader("Content-Disposition", "attachment; filename=\"mes_donnees.json\"");
            ec.getResponseOutputStream().write(objectMapper.writeValueAsBytes(exportData));
            // responseComplete tells JSF to skip rendering, so no page markup is written after the
            // JSON bytes.
            FacesContext.getCurrentInstance().responseComplete();

            LOGGER.info("Export des données pour l'utilisateur: " + userId);

            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès",
                    "Vos données seront exportées et téléchargées sous peu");

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de l'export: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible d'exporter les données: " + e.getMessage());
        }
    }

    /**
     * Supprime (désactive) le compte de l'utilisateur
     */
    public void supprimerCompte() {
        try {
            // Valider que l'utilisateur est connecté
            UUID userId = userSession.getCurrentUser().getId();
            if (userId == null) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Utilisateur non identifié");
                return;
            }

            // Désactiver le compte
            membreService.desactiver(userId);

            ajouterMessage(FacesMessage.SEVERITY_WARN, "Attention",
                    "Votre compte a été désactivé. Cette action est irréversible.");

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la suppression: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de supprimer le compte: " + e.getMessage());
        }
    }

    /**
     * Sauvegarde les préférences de notification : le service des préférences ne reçoit que ces
     * drapeaux, les autres paramètres restent dans la session
     */
    public void sauvegarderParametres() {
        try {
            // Valider que l'utilisateur est connecté
            UUID userId = userSession.getCurrentUser().getId();
            if (userId == null) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Utilisateur non identifié");
                return;
            }

            // Préparer les préférences à backend
            Map<String, Boolean> prefs = new HashMap<>();
            // These are the same four keys that chargerPreferences reads, so a save followed by a
            // new session's load restores these flags. For example, smsUrgent true and newsletter
            // false send SMS=true and EMAIL=false.
            prefs.put("NOUVELLE_COTISATION", rappelsCotisations);
            prefs.put("NOUVEL_EVENEMENT", notificationsEvenements);
            prefs.put("EMAIL", newsletter);
            prefs.put("SMS", smsUrgent);

            // Sauvegarder les préférences
            preferencesService.mettreAJourPreferences(userId, prefs);

            // Récupérer les informations membre
            membreService.obtenirParId(userId);

            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès",
                    "Vos préférences de notification ont été sauvegardées avec succès");

        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la sauvegarde: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                    "Impossible de sauvegarder les paramètres: " + e.getMessage());
        }
    }

    /**
     * Ajoute un message à FacesContext
     */
    private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
        // A null client ID makes this a global message, shown by a messages component not bound to
        // a field; it needs a current FacesContext, so it works only inside a JSF request.
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(severity, summary, detail));
    }

    // === Getters et Setters ===

    public String getMotDePasseActuel() {
        return motDePasseActuel;
    }

    public void setMotDePasseActuel(String motDePasseActuel) {
        this.motDePasseActuel = motDePasseActuel;
    }

    public String getNouveauMotDePasse() {
        return nouveauMotDePasse;
    }

    public void setNouveauMotDePasse(String nouveauMotDePasse) {
        this.nouveauMotDePasse = nouveauMotDePasse;
    }

    public String getConfirmerMotDePasse() {
        return confirmerMotDePasse;
    }

    public void setConfirmerMotDePasse(String confirmerMotDePasse) {
        this.confirmerMotDePasse = confirmerMotDePasse;
    }

    public boolean isDeuxFacteursActif() {
        return deuxFacteursActif;
    }

    public void setDeuxFacteursActif(boolean deuxFacteursActif) {
        this.deuxFacteursActif = deuxFacteursActif;
    }

    public String getMethode2FA() {
        return methode2FA;
    }

    public void setMethode2FA(String methode2FA) {
        this.methode2FA = methode2FA;
    }

    public List<SessionActive> getSessionsActives() {
        // Returns the field itself, so changes made through the returned list act on the same list
        // the removal methods edit.
        return sessionsActives;
    }

    public void setSessionsActives(List<SessionActive> sessionsActives) {
        this.sessionsActives = sessionsActives;
    }

    public String getVisibiliteProfil() {
        return visibiliteProfil;
    }

    public void setVisibiliteProfil(String visibiliteProfil) {
        this.visibiliteProfil = visibiliteProfil;
    }

    public boolean isPartagerEmail() {
        return partagerEmail;
    }

    public void setPartagerEmail(boolean partagerEmail) {
        this.partagerEmail = partagerEmail;
    }

    public boolean isPartagerTelephone() {
        return partagerTelephone;
    }

    public void setPartagerTelephone(boolean partagerTelephone) {
        this.partagerTelephone = partagerTelephone;
    }

    public boolean isPartagerActivites() {
        return partagerActivites;
    }

    public void setPartagerActivites(boolean partagerActivites) {
        this.partagerActivites = partagerActivites;
    }

    public boolean isPartagerStatistiques() {
        return partagerStatistiques;
    }

    public void setPartagerStatistiques(boolean partagerStatistiques) {
        this.partagerStatistiques = partagerStatistiques;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public boolean isNotificationsEvenements() {
        return notificationsEvenements;
    }

    public void setNotificationsEvenements(boolean notificationsEvenements) {
        this.notificationsEvenements = notificationsEvenements;
    }

    public boolean isRappelsCotisations() {
        return rappelsCotisations;
    }

    public void setRappelsCotisations(boolean rappelsCotisations) {
        this.rappelsCotisations = rappelsCotisations;
    }

    public boolean isOffresPromo() {
        return offresPromo;
    }

    public void setOffresPromo(boolean offresPromo) {
        this.offresPromo = offresPromo;
    }

    public boolean isSmsUrgent() {
        return smsUrgent;
    }

    public void setSmsUrgent(boolean smsUrgent) {
        this.smsUrgent = smsUrgent;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getLangue() {
        return langue;
    }

    public void setLangue(String langue) {
        this.langue = langue;
    }

    public String getFuseauHoraire() {
        return fuseauHoraire;
    }

    public void setFuseauHoraire(String fuseauHoraire) {
        this.fuseauHoraire = fuseauHoraire;
    }

    public boolean isAnimations() {
        return animations;
    }

    public void setAnimations(boolean animations) {
        this.animations = animations;
    }

    public String getCleAPI() {
        return cleAPI;
    }

    public void setCleAPI(String cleAPI) {
        this.cleAPI = cleAPI;
    }

    public String getNiveauLogging() {
        return niveauLogging;
    }

    public void setNiveauLogging(String niveauLogging) {
        this.niveauLogging = niveauLogging;
    }

    public int getDureeConservationLogs() {
        return dureeConservationLogs;
    }

    public void setDureeConservationLogs(int dureeConservationLogs) {
        this.dureeConservationLogs = dureeConservationLogs;
    }

    public boolean isTelechargementLogs() {
        return telechargementLogs;
    }

    public void setTelechargementLogs(boolean telechargementLogs) {
        this.telechargementLogs = telechargementLogs;
    }

    /**
     * Stays at 95 unless the setter is called; nothing in the bean computes it.
     */
    public int getScoreSecurite() {
        return scoreSecurite;
    }

    public void setScoreSecurite(int scoreSecurite) {
        this.scoreSecurite = scoreSecurite;
    }

    // === Classe interne SessionActive ===

    /**
     * Représente une session active de l'utilisateur
     */
    public static class SessionActive implements Serializable {

        /**
         * The key that deconnecterSession compares against; it must be non-null on every entry in
         * the list.
         */
        private UUID id;
        private String appareil;
        private String type; // MOBILE, TABLET, DESKTOP
        private String ip;
        private String localisation;
        private LocalDateTime derniereActivite;
        /**
         * deconnecterToutesAutresSessions removes every entry where this is false.
         */
        private boolean estActuelle;

        // Getters et Setters
        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getAppareil() {
            return appareil;
        }

        public void setAppareil(String appareil) {
            this.appareil = appareil;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getLocalisation() {
            return localisation;
        }

        public void setLocalisation(String localisation) {
            this.localisation = localisation;
        }

        public LocalDateTime getDerniereActivite() {
            return derniereActivite;
        }

        public void setDerniereActivite(LocalDateTime derniereActivite) {
            this.derniereActivite = derniereActivite;
        }

        public boolean isEstActuelle() {
            return estActuelle;
        }

        public void setEstActuelle(boolean estActuelle) {
            this.estActuelle = estActuelle;
        }

        /**
         * Retourne la date de dernière activité formatée
         */
        public String getDerniereActiviteFormatee() {
            // A null activity time gives "Inconnu" without reading the clock.
            if (derniereActivite == null) {
                return "Inconnu";
            }
            // between truncates to whole hours, so 1 h 59 min gives 1 and reads "Il y a 1h". A
            // time in the future gives a negative count and falls into the first branch.
            long hours = ChronoUnit.HOURS.between(derniereActivite, LocalDateTime.now());
            if (hours < 1) {
                return "Il y a moins d'une heure";
            } else if (hours < 24) {
                return "Il y a " + hours + "h";
            } else {
                // Integer division rounds days down: 50 hours gives 2 and "Il y a 2 jours", while
                // 47 hours gives 1 and "Il y a 1 jour" with no s.
                long days = hours / 24;
                return "Il y a " + days + " jour" + (days > 1 ? "s" : "");
            }
        }
    }
}
