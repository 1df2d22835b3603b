/*
 * Keeps one user's preference values in a session-scoped JSF bean whose getters and setters bind
 * each value to the page. After injection, init runs chargerPreferences, which reads a map of
 * boolean flags from the REST client for the current user's id and copies seven of them into
 * notification and channel fields. sauvegarderPreferences sends those same seven fields back under
 * the same keys. reinitialiserPreferences asks the server to reset, reloads those seven, and then
 * sets every other field back to its initializer value in memory. Results are shown to the user as
 * global FacesMessages.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.service.PreferencesService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serial;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Backing Bean JSF pour la gestion des préférences utilisateurs.
 * 
 * <p>Ce bean gère toutes les préférences de l'utilisateur :
 * <ul>
 *   <li>Apparence (thème, couleur, langue)</li>
 *   <li>Notifications (web, email, SMS)</li>
 *   <li>Sécurité (authentification à deux facteurs, connexion sécurisée)</li>
 *   <li>Dashboard (widgets, layouts, paramètres par défaut)</li>
 * </ul>
 * 
 * <p>Il utilise le service REST PreferencesService pour charger et sauvegarder
 * les préférences utilisateur.
 * 
 * @see PreferencesService
 */
@Named("preferencesBean")
@SessionScoped
public class PreferencesBean implements Serializable {

    /**
     * CDI session scope is passivating, so the bean must be Serializable; this fixed id keeps a
     * stored session readable as long as the class stays compatible.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is not part of the serialized session state.
     */
    private static final Logger LOGGER = Logger.getLogger(PreferencesBean.class.getName());

    /**
     * Supplies getCurrentUser().getId(), the key that all three server calls use; a null id makes
     * each public action report "Utilisateur non identifié" instead of calling the service.
     */
    @Inject
    private UserSession userSession;

    /**
     * REST client used for the three server operations: obtenirPreferences, mettreAJourPreferences
     * and reinitialiserPreferences.
     */
    @Inject
    @RestClient
    private PreferencesService preferencesService;

    // ========================================
    // PRÉFÉRENCES - APPARENCE
    // ========================================

    private String theme = "light";
    /**
     * This field and the other appearance fields are never sent to or read from the server, so
     * their values last only as long as the HTTP session.
     */
    private String couleurAccent = "blue";
    private String langue = "fr";
    private String fuseauHoraire = "GMT";
    /**
     * Held as an opaque string; nothing in this class parses it as a date pattern.
     */
    private String formatDate = "dd/mm/yyyy";

    // ========================================
    // PRÉFÉRENCES - NOTIFICATIONS WEB
    // ========================================

    private boolean notifEvenements = true;
    /**
     * notifMessages has no server key, so it is only changed by its setter or by a reset.
     */
    private boolean notifMessages = true;
    private boolean notifCotisations = true;
    /**
     * Defaults to false here and in chargerPreferences, so a user with no stored NOUVEAU_MEMBRE
     * entry stays opted out.
     */
    private boolean notifNouveauxMembres = false;

    // ========================================
    // PRÉFÉRENCES - NOTIFICATIONS EMAIL
    // ========================================

    private boolean emailQuotidien = false;
    /**
     * emailQuotidien, emailHebdo and emailPromo are local only; just emailUrgent is mapped to the
     * server key EMAIL.
     */
    private boolean emailHebdo = true;
    private boolean emailUrgent = true;
    private boolean emailPromo = false;

    // ========================================
    // PRÉFÉRENCES - NOTIFICATIONS SMS
    // ========================================

    private boolean smsUrgent = false;
    private boolean smsRappels = false;
    private boolean smsEvenements = false;
    /**
     * Stored as text such as "08-20"; no range check or parsing happens here.
     */
    private String heuresSMS = "08-20";

    // ========================================
    // PRÉFÉRENCES - CONFIDENTIALITÉ
    // ========================================

    private String visibiliteProfil = "publique";

    // ========================================
    // PRÉFÉRENCES - SÉCURITÉ
    // ========================================

    private boolean doubleAuth = true;
    private boolean connexionSecure = true;
    private boolean deconnexionAuto = false;
    /**
     * A string of digits; this class never converts or checks it.
     */
    private String dureeSession = "480";

    // ========================================
    // PRÉFÉRENCES - DASHBOARD
    // ========================================

    private boolean widgetActivites = true;
    /**
     * None of the widget, layout or display fields is persisted; each one falls back to its
     * initializer in a new session.
     */
    private boolean widgetEvenements = true;
    private boolean widgetCotisations = false;
    private boolean widgetNotifications = true;
    private boolean widgetStatistiques = false;
    private boolean widgetMeteo = false;

    private String layoutDashboard = "grid-3";
    private String pageAccueil = "dashboard";

    // ========================================
    // PRÉFÉRENCES - AFFICHAGE
    // ========================================

    private String elementsPage = "25";
    private boolean animations = true;

    /**
     * Runs once per session bean, after both injections are in place. The boolean returned by
     * chargerPreferences is ignored here, so a failed first load just leaves the initializer
     * values.
     */
    @PostConstruct
    public void init() {
        chargerPreferences();
    }

    /**
     * Charge les préférences utilisateur depuis le serveur.
     *
     * @return false si le chargement a échoué
     */
    private boolean chargerPreferences() {
        try {
            // If getCurrentUser() returns null, this dereference throws NullPointerException,
            // which the catch below turns into a false return.
            UUID userId = userSession.getCurrentUser().getId();
            // A null id skips the server call but still returns true, so callers cannot tell it
            // apart from a successful load.
            if (userId != null) {
                // Only the seven keys read below are taken from the returned map; every other field
                // keeps its initializer value for the whole session unless a setter changes it.
                Map<String, Boolean> prefs = preferencesService.obtenirPreferences(userId);
                
                // Notifications
                notifEvenements = prefs.getOrDefault("NOUVEL_EVENEMENT", true);
                // getOrDefault only covers a missing key. A key mapped to null gives null, and
                // unboxing it throws; the catch then returns false after the earlier fields have
                // already been assigned.
                notifCotisations = prefs.getOrDefault("NOUVELLE_COTISATION", true);
                // The server key NOUVEAU_MEMBRE is stored in notifNouveauxMembres, and
                // sauvegarderPreferences writes it back under the same key, so the mapping
                // survives a load and save round trip.
                notifNouveauxMembres = prefs.getOrDefault("NOUVEAU_MEMBRE", false);
                
                // Canaux
                emailUrgent = prefs.getOrDefault("EMAIL", true);
                // The server's channel flags EMAIL and SMS land in emailUrgent and smsUrgent. The
                // two reminder keys go into smsRappels and smsEvenements.
                smsUrgent = prefs.getOrDefault("SMS", false);
                smsRappels = prefs.getOrDefault("RAPPEL_COTISATION", false);
                smsEvenements = prefs.getOrDefault("RAPPEL_EVENEMENT", false);
            }
            // Reached both after a load and when the id is null.
            return true;
        } catch (Exception e) {
            // The supplier lambda builds the message only when WARNING is enabled. No FacesMessage
            // is added here; only reinitialiserPreferences reports a failed load to the user.
            LOGGER.warning(() -> "Erreur lors du chargement des préférences: " + e.getMessage());
            // Utiliser les valeurs par défaut en cas d'erreur
            return false;
        }
    }

    /**
     * Sauvegarde toutes les préférences de l'utilisateur.
     * 
     * <p>Cette méthode envoie les préférences au serveur via le service REST.
     */
    public void sauvegarderPreferences() {
        try {
            UUID userId = userSession.getCurrentUser().getId();
            if (userId != null) {
                // A fresh map on each save holds exactly the seven keys that chargerPreferences
                // reads, so a save followed by a load returns the same values.
                Map<String, Boolean> prefs = new HashMap<>();
                prefs.put("NOUVEL_EVENEMENT", notifEvenements);
                prefs.put("NOUVELLE_COTISATION", notifCotisations);
                prefs.put("NOUVEAU_MEMBRE", notifNouveauxMembres);
                prefs.put("EMAIL", emailUrgent);
                prefs.put("SMS", smsUrgent);
                prefs.put("RAPPEL_COTISATION", smsRappels);
                prefs.put("RAPPEL_EVENEMENT", smsEvenements);
                
                // The success message is added only after this call returns; if the call throws,
                // control goes to the catch, so the user never sees both messages.
                preferencesService.mettreAJourPreferences(userId, prefs);
                ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", 
                    "Vos préférences ont été enregistrées avec succès");
            } else {
                // Nothing is sent in this case, and the field values stay as they are in memory.
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                    "Utilisateur non identifié");
            }
        } catch (Exception e) {
            LOGGER.severe(() -> "Erreur lors de la sauvegarde: " + e.getMessage());
            // The exception text is appended to the detail; a null message shows up as the literal
            // "null".
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                "Impossible d'enregistrer les préférences: " + e.getMessage());
        }
    }

    /**
     * Réinitialise les préférences aux valeurs par défaut.
     * 
     * <p>Cette méthode réinitialise les préférences côté serveur, les recharge,
     * puis remet les préférences locales à leurs valeurs par défaut.
     */
    public void reinitialiserPreferences() {
        try {
            UUID userId = userSession.getCurrentUser().getId();
            if (userId != null) {
                // The server reset comes first. If the reload below then fails, the server holds
                // its defaults while this bean still shows the user's earlier values.
                preferencesService.reinitialiserPreferences(userId);
                
                // Recharger les préférences par défaut depuis le serveur
                if (!chargerPreferences()) {
                    // This branch covers only a failed reload; a failure of the reset call itself
                    // is handled by the outer catch.
                    ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                        "Préférences réinitialisées sur le serveur mais impossibles à recharger");
                    // Returning here skips the local defaults and the success message, so a failed
                    // reload leaves every field unchanged.
                    return;
                }
                
                // Réinitialiser les valeurs locales
                theme = "light";
                // These values repeat the field initializers. Changing a default means editing
                // both places, or a reset would disagree with a new session.
                couleurAccent = "blue";
                langue = "fr";
                fuseauHoraire = "GMT";
                formatDate = "dd/mm/yyyy";

                // emailUrgent is not set here because the reload above has already taken it from
                // the server's EMAIL key.
                emailQuotidien = false;
                emailHebdo = true;
                emailPromo = false;

                // visibiliteProfil and the security fields are reset only in memory and are never
                // sent to the server.
                visibiliteProfil = "publique";
                doubleAuth = true;
                connexionSecure = true;
                deconnexionAuto = false;
                dureeSession = "480";

                widgetActivites = true;
                widgetEvenements = true;
                widgetCotisations = false;
                widgetNotifications = true;
                widgetStatistiques = false;
                widgetMeteo = false;
                layoutDashboard = "grid-3";
                pageAccueil = "dashboard";

                // heuresSMS and notifMessages sit outside the seven server keys, so they are reset
                // here rather than by chargerPreferences.
                heuresSMS = "08-20";
                notifMessages = true;
                elementsPage = "25";
                animations = true;
                
                // Reached only when the reset and the reload both succeeded and every local
                // default has been applied.
                ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", 
                    "Les préférences ont été réinitialisées aux valeurs par défaut");
            } else {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                    "Utilisateur non identifié");
            }
        } catch (Exception e) {
            // Catches failures of the reset call, as well as anything thrown while reading the
            // user id.
            LOGGER.severe(() -> "Erreur lors de la réinitialisation: " + e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                "Impossible de réinitialiser les préférences: " + e.getMessage());
        }
    }

    /**
     * Shared by the two public actions to report their outcome; chargerPreferences only logs. It
     * needs an active FacesContext, so it is meant for use during a JSF request.
     */
    private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
        // A null client id makes the message global rather than tied to one component.
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(severity, summary, detail));
    }

    // ========================================
    // GETTERS / SETTERS
    // ========================================

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getCouleurAccent() {
        return couleurAccent;
    }

    public void setCouleurAccent(String couleurAccent) {
        this.couleurAccent = couleurAccent;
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

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public boolean isNotifEvenements() {
        return notifEvenements;
    }

    /**
     * Setters change only the in-memory value; for the seven mapped fields, the server sees a
     * change only once sauvegarderPreferences runs.
     */
    public void setNotifEvenements(boolean notifEvenements) {
        this.notifEvenements = notifEvenements;
    }

    public boolean isNotifMessages() {
        return notifMessages;
    }

    public void setNotifMessages(boolean notifMessages) {
        this.notifMessages = notifMessages;
    }

    public boolean isNotifCotisations() {
        return notifCotisations;
    }

    public void setNotifCotisations(boolean notifCotisations) {
        this.notifCotisations = notifCotisations;
    }

    public boolean isNotifNouveauxMembres() {
        return notifNouveauxMembres;
    }

    public void setNotifNouveauxMembres(boolean notifNouveauxMembres) {
        this.notifNouveauxMembres = notifNouveauxMembres;
    }

    public boolean isEmailQuotidien() {
        return emailQuotidien;
    }

    public void setEmailQuotidien(boolean emailQuotidien) {
        this.emailQuotidien = emailQuotidien;
    }

    public boolean isEmailHebdo() {
        return emailHebdo;
    }

    public void setEmailHebdo(boolean emailHebdo) {
        this.emailHebdo = emailHebdo;
    }

    public boolean isEmailUrgent() {
        return emailUrgent;
    }

    /**
     * Also serves as the stored value of the server's EMAIL channel flag, not only the urgent
     * email option.
     */
    public void setEmailUrgent(boolean emailUrgent) {
        this.emailUrgent = emailUrgent;
    }

    public boolean isEmailPromo() {
        return emailPromo;
    }

    public void setEmailPromo(boolean emailPromo) {
        this.emailPromo = emailPromo;
    }

    public boolean isSmsUrgent() {
        return smsUrgent;
    }

    /**
     * Also serves as the stored value of the server's SMS channel flag.
     */
    public void setSmsUrgent(boolean smsUrgent) {
        this.smsUrgent = smsUrgent;
    }

    public boolean isSmsRappels() {
        return smsRappels;
    }

    public void setSmsRappels(boolean smsRappels) {
        this.smsRappels = smsRappels;
    }

    public boolean isSmsEvenements() {
        return smsEvenements;
    }

    public void setSmsEvenements(boolean smsEvenements) {
        this.smsEvenements = smsEvenements;
    }

    public String getHeuresSMS() {
        return heuresSMS;
    }

    /**
     * Accepts any string; nothing here checks the hour-range format.
     */
    public void setHeuresSMS(String heuresSMS) {
        this.heuresSMS = heuresSMS;
    }

    public String getVisibiliteProfil() {
        return visibiliteProfil;
    }

    public void setVisibiliteProfil(String visibiliteProfil) {
        this.visibiliteProfil = visibiliteProfil;
    }

    public boolean isDoubleAuth() {
        return doubleAuth;
    }

    public void setDoubleAuth(boolean doubleAuth) {
        this.doubleAuth = doubleAuth;
    }

    public boolean isConnexionSecure() {
        return connexionSecure;
    }

    public void setConnexionSecure(boolean connexionSecure) {
        this.connexionSecure = connexionSecure;
    }

    public boolean isDeconnexionAuto() {
        return deconnexionAuto;
    }

    public void setDeconnexionAuto(boolean deconnexionAuto) {
        this.deconnexionAuto = deconnexionAuto;
    }

    public String getDureeSession() {
        return dureeSession;
    }

    /**
     * Accepts any string; the value is neither converted to a number nor applied to a session
     * timeout in this class.
     */
    public void setDureeSession(String dureeSession) {
        this.dureeSession = dureeSession;
    }

    public boolean isWidgetActivites() {
        return widgetActivites;
    }

    public void setWidgetActivites(boolean widgetActivites) {
        this.widgetActivites = widgetActivites;
    }

    public boolean isWidgetEvenements() {
        return widgetEvenements;
    }

    public void setWidgetEvenements(boolean widgetEvenements) {
        this.widgetEvenements = widgetEvenements;
    }

    public boolean isWidgetCotisations() {
        return widgetCotisations;
    }

    public void setWidgetCotisations(boolean widgetCotisations) {
        this.widgetCotisations = widgetCotisations;
    }

    public boolean isWidgetNotifications() {
        return widgetNotifications;
    }

    public void setWidgetNotifications(boolean widgetNotifications) {
        this.widgetNotifications = widgetNotifications;
    }

    public boolean isWidgetStatistiques() {
        return widgetStatistiques;
    }

    public void setWidgetStatistiques(boolean widgetStatistiques) {
        this.widgetStatistiques = widgetStatistiques;
    }

    public boolean isWidgetMeteo() {
        return widgetMeteo;
    }

    public void setWidgetMeteo(boolean widgetMeteo) {
        this.widgetMeteo = widgetMeteo;
    }

    public String getLayoutDashboard() {
        return layoutDashboard;
    }

    public void setLayoutDashboard(String layoutDashboard) {
        this.layoutDashboard = layoutDashboard;
    }

    public String getPageAccueil() {
        return pageAccueil;
    }

    public void setPageAccueil(String pageAccueil) {
        this.pageAccueil = pageAccueil;
    }

    public String getElementsPage() {
        return elementsPage;
    }

    public void setElementsPage(String elementsPage) {
        this.elementsPage = elementsPage;
    }

    public boolean isAnimations() {
        return animations;
    }

    /**
     * A local display flag, reset to true by reinitialiserPreferences and never sent to the
     * server.
     */
    public void setAnimations(boolean animations) {
        this.animations = animations;
    }
}
