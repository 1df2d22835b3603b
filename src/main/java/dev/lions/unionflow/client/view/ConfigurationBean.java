/*
 * Session-scoped JSF backing bean that holds an administrator's system settings, monitoring
 * counters and backup list for the views bound to it. The container runs init after construction,
 * and reinitialiser runs it again. init builds five nested settings objects with fixed values,
 * empties the backup list and then zeroes the monitoring counters. A separate set of flat fields
 * gets its values from field initializers, and nothing keeps the flat fields and the nested
 * objects in step. Most action methods only write a log entry. The style getters turn the counters
 * into CSS classes, icons and labels.
 */
package dev.lions.unionflow.client.view;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Bean pour la gestion de la configuration des paramètres système UnionFlow.
 * Interface complète de configuration pour le SUPER_ADMIN avec paramètres
 * généraux, sécurité, email, paiements et système.
 */
@Named("configurationBean")
@SessionScoped
public class ConfigurationBean implements Serializable {

    /**
     * A fixed version id lets a passivated or replicated session copy of this bean be read back
     * while the fields stay compatible. Every nested holder class in this bean also implements
     * Serializable, so the whole graph can go into the session.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The logger is static, so it is not part of the serialized session state. Messages are built
     * by string concatenation before each call, even when INFO is disabled.
     */
    private static final Logger LOGGER = Logger.getLogger(ConfigurationBean.class.getName());
    /**
     * voirLogsSysteme returns this outcome to JSF navigation, so renaming it means the target view
     * or navigation rule must match the new name.
     */
    private static final String OUTCOME_SUPER_ADMIN_LOGS = "superAdminLogsPage";

    // Configuration générale
    private ConfigurationGenerale general;
    /**
     * init and reinitialiser replace each nested object with a new instance rather than editing
     * it. A reference a caller obtained earlier from a getter keeps pointing at the old object.
     */
    private ConfigurationSecurite securite;
    private ConfigurationEmail email;
    private ConfigurationPaiements paiements;
    private ConfigurationSysteme système;

    // Propriétés générales
    private String nomApplication = "UnionFlow";
    private String versionSysteme = "2.0.1";
    private String environnement = "PROD";
    /**
     * This value is stored apart from general.fuseauHoraire, which init sets to a different zone
     * name. Updating one leaves the other as it is.
     */
    private String timezone = "WAT";
    private String langueDefaut = "fr";
    private String deviseDefaut = "XOF";
    private String urlBaseApplication = "https://app.example";

    // Organisation
    private String formatDate = "dd/MM/yyyy";
    private String organisationPrincipale = "Réseau Régional Associatif";

    // Base de données
    private String typeBDD = "postgresql";
    private String serveurBDD = "localhost";
    /**
     * The port is a boxed Integer, so a form can set it to null. testerConnexionBDD then prints
     * the word null in its log line.
     */
    private Integer portBDD = 5432;
    private String nomBDD = "unionflow";
    private String utilisateurBDD = "unionflow_user";
    private String motDePasseBDD = "";
    /**
     * Nothing in this bean reads this value except its getter, and nothing uses it to size a pool.
     */
    private Integer taillePoolConnexions = 20;
    private Boolean sslActifBDD = true;

    // Configuration Email
    private String serveurSMTP = "smtp.gmail.com";
    private Integer portSMTP = 587;
    private String emailExpediteur = "noreply@app.example";
    private String nomExpediteur = "UnionFlow Notifications";
    private Boolean authentificationSMTP = true;
    private String utilisateurSMTP = "";
    private String motDePasseSMTP = "";
    private Boolean tlsActive = true;
    private Integer limiteTauxEmail = 500;

    // Sécurité
    private Integer timeoutSession = 30;
    private Integer tentativesMaxConnexion = 5;
    private Boolean forcerChangementMotDePasse = true;
    private Boolean authentification2FA = true;
    private Boolean journaliserEvenementsSecurite = true;
    private String complexiteMotDePasse = "MEDIUM";
    private Integer dureeValiditeMotDePasse = 90;
    private Integer retentionLogs = 365;
    private Boolean chiffrementBDD = true;

    // Monitoring
    private String tempsActivite = "N/A";
    /**
     * reinitialiserMetriquesSysteme zeroes this counter and memoireUtilisee. Memory above 85
     * counts as an alert in every memory getter below.
     */
    private Integer utilisateursConnectes = 0;
    private Integer memoireUtilisee = 0;
    private String memoireTotal = "N/A";
    /**
     * The text stays as it is until forcerSauvegarde stores the time of the call. Neither
     * reinitialiser nor actualiserMonitoring resets it.
     */
    private String derniereSauvegarde = "N/A";
    /**
     * These starting values are overwritten with zeros by init through reinitialiserMetriquesSysteme.
     * They are only seen if that call is removed.
     */
    private Integer cpuUtilisation = 45;
    private Float disqueDisponible = 127.5f;
    private Integer connexionsBDDActives = 15;
    private Integer queueEmailsEnAttente = 23;
    private Integer logsErreurs24h = 8;
    private Integer sessionsActives = 127;

    // Sauvegardes
    private Boolean modeMaintenance = false;
    private String frequenceSauvegarde = "DAILY";
    private Integer retentionSauvegardes = 30;

    // Alertes
    private String emailAlertes = "admin@app.example";
    private Boolean alertesCPU = true;
    private Boolean alertesMemoire = true;
    private Boolean alertesDisque = true;

    /**
     * Initialisation du bean au démarrage.
     */
    @PostConstruct
    public void init() {
        // Each initializer allocates a new object. Calling init a second time through
        // reinitialiser therefore discards every edit made to the nested settings, while the flat
        // fields are not touched.
        initializeGeneral();
        initializeSecurite();
        initializeEmail();
        initializePaiements();
        initializeSysteme();
        // This call replaces the backup list with a new empty list, including when init is reached
        // through reinitialiser.
        initSauvegardes();
        reinitialiserMetriquesSysteme();
    }

    /** Remet les métriques système à zéro. */
    private void reinitialiserMetriquesSysteme() {
        // Only these eight counters are zeroed. tempsActivite, memoireTotal and derniereSauvegarde
        // keep their text. Because disqueDisponible becomes 0, the disk getters report the
        // critical state right after this runs.
        cpuUtilisation = 0;
        memoireUtilisee = 0;
        disqueDisponible = 0f;
        connexionsBDDActives = 0;
        queueEmailsEnAttente = 0;
        logsErreurs24h = 0;
        utilisateursConnectes = 0;
        sessionsActives = 0;
    }

    /**
     * Initialise la configuration générale.
     */
    private void initializeGeneral() {
        // The constructor leaves every field null or false, so the setters below fill the object
        // before any view reads it.
        general = new ConfigurationGenerale();
        general.setNomOrganisation("Organisation Centrale");
        general.setSigleOrganisation("ORG-001");
        general.setSiteWeb("https://app.example");
        general.setEmailContact("contact@app.example");
        general.setLangueDefaut("fr");
        general.setDevise("XOF");
        general.setFuseauHoraire("GMT");
        general.setModeMaintenanceActif(false);
    }

    /**
     * Initialise la configuration de sécurité.
     */
    private void initializeSecurite() {
        // The password and lockout rules set here live only in this object. The flat
        // complexiteMotDePasse and dureeValiditeMotDePasse fields are stored separately.
        securite = new ConfigurationSecurite();
        securite.setLongueurMinMotPasse(8);
        securite.setExigerMajuscules(true);
        securite.setExigerChiffres(true);
        securite.setExigerCaracteresSpeciaux(false);
        securite.setExpirationMotPasse(90);
        securite.setTentativesConnexionMax(5);
        securite.setDureeBlocage(15);
        securite.setTimeoutSession(60);
        securite.setDoubleFacteurObligatoire(false);
        securite.setJournalisationAvancee(true);
    }

    /**
     * Initialise la configuration email.
     */
    private void initializeEmail() {
        email = new ConfigurationEmail();
        // Server and port start equal to the flat serveurSMTP and portSMTP fields, but they drift
        // apart as soon as either side is edited.
        email.setServeurSMTP("smtp.gmail.com");
        email.setPortSMTP(587);
        email.setUtilisateurSMTP("noreply@app.example");
        email.setMotPasseSMTP("**********");
        email.setUtiliserSSL(true);
        email.setEmailExpediteur("noreply@app.example");
        email.setNomExpediteur("UnionFlow Platform");
        email.setNotifierNouveauMembre(true);
        email.setNotifierEvenements(true);
        email.setRappelCotisations(true);
    }

    /**
     * Initialise la configuration paiements.
     */
    private void initializePaiements() {
        paiements = new ConfigurationPaiements();
        // Each payment method is an independent flag, and none is checked against the others.
        paiements.setWaveActif(true);
        paiements.setWaveApiKey("**********");
        paiements.setWaveSecretKey("**********");
        paiements.setWaveEnvironnement("sandbox");
        paiements.setEspècesActif(true);
        paiements.setChèqueActif(true);
        paiements.setVirementActif(true);
        paiements.setIbanOrganisation("CI05 CI01 2345 6789 0123 4567 89");
        paiements.setFraisPaiement(2.5);
    }

    /**
     * Initialise la configuration système.
     */
    private void initializeSysteme() {
        // The field and its setters use accented names, so a view reaches them through the
        // property spelled système.
        système = new ConfigurationSysteme();
        système.setCacheActivé(true);
        système.setDureeCacheMinutes(30);
        système.setTailleLotTraitement(100);
        système.setNiveauLog("INFO");
        système.setRetentionLogJours(30);
        système.setMétriquesActivées(true);
        système.setAlertesSystemeActivées(true);
    }

    /**
     * Sauvegarde toute la configuration.
     */
    public void sauvegarderTout() {
        // The method only writes a log line stamped with day, month, year and time to the second.
        // No field or nested object changes.
        LOGGER.info("Configuration complète sauvegardée à " + LocalDateTime.now()
                .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
    }

    /**
     * Réinitialise la configuration aux valeurs par défaut.
     */
    public void reinitialiser() {
        // init rebuilds the five nested objects, empties the backup list and zeroes the counters.
        // The flat fields, such as nomApplication or serveurSMTP, keep whatever the user entered.
        init(); // Recharge les valeurs par défaut
        LOGGER.info("Configuration réinitialisée aux valeurs par défaut");
    }

    /**
     * Exporte la configuration actuelle.
     */
    public void exporterConfiguration() {
        // No file or response content is produced here; the only effect is this log entry.
        LOGGER.info("Export de la configuration généré");
    }

    /**
     * Sauvegarde la configuration générale.
     */
    public void sauvegarderGeneral() {
        LOGGER.info("Configuration générale sauvegardée");
    }

    /**
     * Sauvegarde la configuration sécurité.
     */
    public void sauvegarderSecurite() {
        LOGGER.info("Configuration sécurité sauvegardée");
    }

    /**
     * Sauvegarde la configuration email.
     */
    public void sauvegarderEmail() {
        LOGGER.info("Configuration email sauvegardée");
    }

    /**
     * Sauvegarde la configuration système.
     */
    public void sauvegarderConfiguration() {
        // This logs the same message as sauvegarderSysteme, and neither method changes the système
        // object.
        LOGGER.info("Configuration système sauvegardée");
    }

    /**
     * Restaure les paramètres par défaut du système.
     */
    public void restaurerDefauts() {
        // Only these three flat properties are reset, to the field initializers. The nested
        // configuration objects are left untouched.
        nomApplication = "UnionFlow";
        versionSysteme = "2.0.1";
        environnement = "PROD";
        LOGGER.info("Configuration système restaurée aux valeurs par défaut");
    }

    /**
     * Teste la connexion à la base de données.
     */
    public void testerConnexionBDD() {
        LOGGER.info("Test de connexion BDD: " + typeBDD + "://" + serveurBDD + ":" + portBDD + "/" + nomBDD);
    }

    /**
     * Teste l'envoi d'email.
     */
    public void testerEmail() {
        // Only the flat server and port are logged. No message is sent, and the nested email
        // settings are not read.
        LOGGER.info("Test d'envoi d'email via " + serveurSMTP + ":" + portSMTP);
    }

    /**
     * Force une sauvegarde du système.
     */
    public void forcerSauvegarde() {
        LOGGER.info("Sauvegarde forcée du système");
        // LocalDateTime.now uses the JVM default time zone, not the timezone field. The HH:mm
        // pattern keeps only hour and minute, so a stored value such as 09:30 does not show which
        // day the backup ran.
        derniereSauvegarde = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /**
     * Redémarre les services système.
     */
    public void redemarrerServices() {
        // Like the maintenance actions below, this method only writes a log entry and changes no
        // state.
        LOGGER.info("Redémarrage des services système en cours...");
    }

    /**
     * Sauvegarde la configuration paiements.
     */
    public void sauvegarderPaiements() {
        LOGGER.info("Configuration paiements sauvegardée");
    }

    /**
     * Sauvegarde la configuration système.
     */
    public void sauvegarderSysteme() {
        LOGGER.info("Configuration système sauvegardée");
    }

    /**
     * Vide le cache système.
     */
    public void viderCache() {
        // This method and nettoyerCache both only log, and there is no cache state in this bean to
        // clear.
        LOGGER.info("Cache vidé avec succès");
    }

    /**
     * Optimise la base de données.
     */
    public void optimiserBaseDonnees() {
        LOGGER.info("Optimisation de la base de données en cours...");
    }

    /**
     * Déclenche une sauvegarde de la base de données.
     */
    public void sauvegarderBaseDonnees() {
        LOGGER.info("Sauvegarde de la base de données initiée");
    }

    /**
     * Redirige vers la page de logs système.
     */
    public String voirLogsSysteme() {
        // Appending faces-redirect=true makes JSF answer with a redirect rather than a forward.
        // The browser address then shows the logs page, and a refresh does not repeat the
        // postback.
        return OUTCOME_SUPER_ADMIN_LOGS + "?faces-redirect=true";
    }

    // Getters et Setters
    public ConfigurationGenerale getGeneral() {
        return general;
    }

    /**
     * The setter makes no null check. A null stays in place until init runs again through
     * reinitialiser, and views bound to its properties then have no object to read or write.
     */
    public void setGeneral(ConfigurationGenerale general) {
        this.general = general;
    }

    public ConfigurationSecurite getSecurite() {
        return securite;
    }

    public void setSecurite(ConfigurationSecurite securite) {
        this.securite = securite;
    }

    public ConfigurationEmail getEmail() {
        return email;
    }

    public void setEmail(ConfigurationEmail email) {
        this.email = email;
    }

    public ConfigurationPaiements getPaiements() {
        return paiements;
    }

    public void setPaiements(ConfigurationPaiements paiements) {
        this.paiements = paiements;
    }

    /**
     * The accented accessor names map to the EL property système under JavaBeans naming, so views
     * must use that exact spelling.
     */
    public ConfigurationSysteme getSystème() {
        return système;
    }

    public void setSystème(ConfigurationSysteme système) {
        this.système = système;
    }

    // Classes internes pour organisation
    /**
     * Configuration générale du système.
     */
    public static class ConfigurationGenerale implements Serializable {
        /**
         * This is a plain holder with no validation. initializeGeneral fills every field, and
         * afterwards the values change only through these setters.
         */
        private String nomOrganisation;
        private String sigleOrganisation;
        private String siteWeb;
        private String emailContact;
        private String langueDefaut;
        private String devise;
        private String fuseauHoraire;
        /**
         * This flag is independent of the outer modeMaintenance field; setting one does not set
         * the other.
         */
        private boolean modeMaintenanceActif;

        // Getters et Setters
        public String getNomOrganisation() {
            return nomOrganisation;
        }

        public void setNomOrganisation(String nomOrganisation) {
            this.nomOrganisation = nomOrganisation;
        }

        public String getSigleOrganisation() {
            return sigleOrganisation;
        }

        public void setSigleOrganisation(String sigleOrganisation) {
            this.sigleOrganisation = sigleOrganisation;
        }

        public String getSiteWeb() {
            return siteWeb;
        }

        public void setSiteWeb(String siteWeb) {
            this.siteWeb = siteWeb;
        }

        public String getEmailContact() {
            return emailContact;
        }

        public void setEmailContact(String emailContact) {
            this.emailContact = emailContact;
        }

        public String getLangueDefaut() {
            return langueDefaut;
        }

        public void setLangueDefaut(String langueDefaut) {
            this.langueDefaut = langueDefaut;
        }

        public String getDevise() {
            return devise;
        }

        public void setDevise(String devise) {
            this.devise = devise;
        }

        public String getFuseauHoraire() {
            return fuseauHoraire;
        }

        public void setFuseauHoraire(String fuseauHoraire) {
            this.fuseauHoraire = fuseauHoraire;
        }

        public boolean isModeMaintenanceActif() {
            return modeMaintenanceActif;
        }

        public void setModeMaintenanceActif(boolean modeMaintenanceActif) {
            this.modeMaintenanceActif = modeMaintenanceActif;
        }
    }

    /**
     * Configuration sécurité du système.
     */
    public static class ConfigurationSecurite implements Serializable {
        /**
         * Primitive int and boolean fields cannot hold null, unlike the boxed flat fields of the
         * outer bean. Before initializeSecurite runs they read 0 and false.
         */
        private int longueurMinMotPasse;
        private boolean exigerMajuscules;
        private boolean exigerChiffres;
        private boolean exigerCaracteresSpeciaux;
        private int expirationMotPasse;
        private int tentativesConnexionMax;
        private int dureeBlocage;
        private int timeoutSession;
        private boolean doubleFacteurObligatoire;
        private boolean journalisationAvancee;

        // Getters et Setters
        public int getLongueurMinMotPasse() {
            return longueurMinMotPasse;
        }

        public void setLongueurMinMotPasse(int longueurMinMotPasse) {
            this.longueurMinMotPasse = longueurMinMotPasse;
        }

        public boolean isExigerMajuscules() {
            return exigerMajuscules;
        }

        public void setExigerMajuscules(boolean exigerMajuscules) {
            this.exigerMajuscules = exigerMajuscules;
        }

        public boolean isExigerChiffres() {
            return exigerChiffres;
        }

        public void setExigerChiffres(boolean exigerChiffres) {
            this.exigerChiffres = exigerChiffres;
        }

        public boolean isExigerCaracteresSpeciaux() {
            return exigerCaracteresSpeciaux;
        }

        public void setExigerCaracteresSpeciaux(boolean exigerCaracteresSpeciaux) {
            this.exigerCaracteresSpeciaux = exigerCaracteresSpeciaux;
        }

        public int getExpirationMotPasse() {
            return expirationMotPasse;
        }

        public void setExpirationMotPasse(int expirationMotPasse) {
            this.expirationMotPasse = expirationMotPasse;
        }

        public int getTentativesConnexionMax() {
            return tentativesConnexionMax;
        }

        public void setTentativesConnexionMax(int tentativesConnexionMax) {
            this.tentativesConnexionMax = tentativesConnexionMax;
        }

        public int getDureeBlocage() {
            return dureeBlocage;
        }

        public void setDureeBlocage(int dureeBlocage) {
            this.dureeBlocage = dureeBlocage;
        }

        public int getTimeoutSession() {
            return timeoutSession;
        }

        public void setTimeoutSession(int timeoutSession) {
            this.timeoutSession = timeoutSession;
        }

        public boolean isDoubleFacteurObligatoire() {
            return doubleFacteurObligatoire;
        }

        public void setDoubleFacteurObligatoire(boolean doubleFacteurObligatoire) {
            this.doubleFacteurObligatoire = doubleFacteurObligatoire;
        }

        public boolean isJournalisationAvancee() {
            return journalisationAvancee;
        }

        public void setJournalisationAvancee(boolean journalisationAvancee) {
            this.journalisationAvancee = journalisationAvancee;
        }
    }

    /**
     * Configuration email du système.
     */
    public static class ConfigurationEmail implements Serializable {
        /**
         * The primitive port reads 0 until initializeEmail sets 587, and it cannot be set to null
         * from a form.
         */
        private String serveurSMTP;
        private int portSMTP;
        private String utilisateurSMTP;
        private String motPasseSMTP;
        private boolean utiliserSSL;
        private String emailExpediteur;
        private String nomExpediteur;
        private boolean notifierNouveauMembre;
        private boolean notifierEvenements;
        private boolean rappelCotisations;

        // Getters et Setters
        public String getServeurSMTP() {
            return serveurSMTP;
        }

        public void setServeurSMTP(String serveurSMTP) {
            this.serveurSMTP = serveurSMTP;
        }

        public int getPortSMTP() {
            return portSMTP;
        }

        public void setPortSMTP(int portSMTP) {
            this.portSMTP = portSMTP;
        }

        public String getUtilisateurSMTP() {
            return utilisateurSMTP;
        }

        public void setUtilisateurSMTP(String utilisateurSMTP) {
            this.utilisateurSMTP = utilisateurSMTP;
        }

        public String getMotPasseSMTP() {
            return motPasseSMTP;
        }

        public void setMotPasseSMTP(String motPasseSMTP) {
            this.motPasseSMTP = motPasseSMTP;
        }

        public boolean isUtiliserSSL() {
            return utiliserSSL;
        }

        public void setUtiliserSSL(boolean utiliserSSL) {
            this.utiliserSSL = utiliserSSL;
        }

        public String getEmailExpediteur() {
            return emailExpediteur;
        }

        public void setEmailExpediteur(String emailExpediteur) {
            this.emailExpediteur = emailExpediteur;
        }

        public String getNomExpediteur() {
            return nomExpediteur;
        }

        public void setNomExpediteur(String nomExpediteur) {
            this.nomExpediteur = nomExpediteur;
        }

        public boolean isNotifierNouveauMembre() {
            return notifierNouveauMembre;
        }

        public void setNotifierNouveauMembre(boolean notifierNouveauMembre) {
            this.notifierNouveauMembre = notifierNouveauMembre;
        }

        public boolean isNotifierEvenements() {
            return notifierEvenements;
        }

        public void setNotifierEvenements(boolean notifierEvenements) {
            this.notifierEvenements = notifierEvenements;
        }

        public boolean isRappelCotisations() {
            return rappelCotisations;
        }

        public void setRappelCotisations(boolean rappelCotisations) {
            this.rappelCotisations = rappelCotisations;
        }
    }

    /**
     * Configuration des paiements du système.
     */
    public static class ConfigurationPaiements implements Serializable {
        /**
         * Each flag is stored independently of the key fields, so the keys stay in place when
         * waveActif is false.
         */
        private boolean waveActif;
        private String waveApiKey;
        private String waveSecretKey;
        private String waveEnvironnement;
        private boolean espècesActif;
        private boolean chèqueActif;
        private boolean virementActif;
        private String ibanOrganisation;
        private double fraisPaiement;

        // Getters et Setters
        public boolean isWaveActif() {
            return waveActif;
        }

        public void setWaveActif(boolean waveActif) {
            this.waveActif = waveActif;
        }

        public String getWaveApiKey() {
            return waveApiKey;
        }

        public void setWaveApiKey(String waveApiKey) {
            this.waveApiKey = waveApiKey;
        }

        public String getWaveSecretKey() {
            return waveSecretKey;
        }

        public void setWaveSecretKey(String waveSecretKey) {
            this.waveSecretKey = waveSecretKey;
        }

        public String getWaveEnvironnement() {
            return waveEnvironnement;
        }

        public void setWaveEnvironnement(String waveEnvironnement) {
            this.waveEnvironnement = waveEnvironnement;
        }

        public boolean isEspècesActif() {
            return espècesActif;
        }

        public void setEspècesActif(boolean espècesActif) {
            this.espècesActif = espècesActif;
        }

        public boolean isChèqueActif() {
            return chèqueActif;
        }

        public void setChèqueActif(boolean chèqueActif) {
            this.chèqueActif = chèqueActif;
        }

        public boolean isVirementActif() {
            return virementActif;
        }

        public void setVirementActif(boolean virementActif) {
            this.virementActif = virementActif;
        }

        public String getIbanOrganisation() {
            return ibanOrganisation;
        }

        public void setIbanOrganisation(String ibanOrganisation) {
            this.ibanOrganisation = ibanOrganisation;
        }

        public double getFraisPaiement() {
            return fraisPaiement;
        }

        public void setFraisPaiement(double fraisPaiement) {
            this.fraisPaiement = fraisPaiement;
        }
    }

    /**
     * Configuration système du système.
     */
    public static class ConfigurationSysteme implements Serializable {
        /**
         * The accented field names carry over to the accessors, for example isCacheActivé, so the
         * EL property names keep the accents too.
         */
        private boolean cacheActivé;
        private int dureeCacheMinutes;
        private int tailleLotTraitement;
        private String niveauLog;
        private int retentionLogJours;
        private boolean métriquesActivées;
        private boolean alertesSystemeActivées;

        // Getters et Setters
        public boolean isCacheActivé() {
            return cacheActivé;
        }

        public void setCacheActivé(boolean cacheActivé) {
            this.cacheActivé = cacheActivé;
        }

        public int getDureeCacheMinutes() {
            return dureeCacheMinutes;
        }

        public void setDureeCacheMinutes(int dureeCacheMinutes) {
            this.dureeCacheMinutes = dureeCacheMinutes;
        }

        public int getTailleLotTraitement() {
            return tailleLotTraitement;
        }

        public void setTailleLotTraitement(int tailleLotTraitement) {
            this.tailleLotTraitement = tailleLotTraitement;
        }

        public String getNiveauLog() {
            return niveauLog;
        }

        public void setNiveauLog(String niveauLog) {
            this.niveauLog = niveauLog;
        }

        public int getRetentionLogJours() {
            return retentionLogJours;
        }

        public void setRetentionLogJours(int retentionLogJours) {
            this.retentionLogJours = retentionLogJours;
        }

        public boolean isMétriquesActivées() {
            return métriquesActivées;
        }

        public void setMétriquesActivées(boolean métriquesActivées) {
            this.métriquesActivées = métriquesActivées;
        }

        public boolean isAlertesSystemeActivées() {
            return alertesSystemeActivées;
        }

        public void setAlertesSystemeActivées(boolean alertesSystemeActivées) {
            this.alertesSystemeActivées = alertesSystemeActivées;
        }
    }

    // Methods for XHTML integration
    public String getNomApplication() {
        // Each of these accessors reads or writes its own flat field only and never touches the
        // nested settings objects.
        return nomApplication;
    }

    public void setNomApplication(String nomApplication) {
        this.nomApplication = nomApplication;
    }

    public String getVersionSysteme() {
        return versionSysteme;
    }

    public void setVersionSysteme(String versionSysteme) {
        this.versionSysteme = versionSysteme;
    }

    public String getEnvironnement() {
        return environnement;
    }

    public void setEnvironnement(String environnement) {
        this.environnement = environnement;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLangueDefaut() {
        return langueDefaut;
    }

    public void setLangueDefaut(String langueDefaut) {
        this.langueDefaut = langueDefaut;
    }

    public String getTypeBDD() {
        return typeBDD;
    }

    public void setTypeBDD(String typeBDD) {
        this.typeBDD = typeBDD;
    }

    public String getServeurBDD() {
        return serveurBDD;
    }

    public void setServeurBDD(String serveurBDD) {
        this.serveurBDD = serveurBDD;
    }

    public Integer getPortBDD() {
        return portBDD;
    }

    public void setPortBDD(Integer portBDD) {
        this.portBDD = portBDD;
    }

    public String getNomBDD() {
        return nomBDD;
    }

    public void setNomBDD(String nomBDD) {
        this.nomBDD = nomBDD;
    }

    public String getServeurSMTP() {
        return serveurSMTP;
    }

    public void setServeurSMTP(String serveurSMTP) {
        this.serveurSMTP = serveurSMTP;
    }

    public Integer getPortSMTP() {
        return portSMTP;
    }

    public void setPortSMTP(Integer portSMTP) {
        this.portSMTP = portSMTP;
    }

    public String getEmailExpediteur() {
        return emailExpediteur;
    }

    public void setEmailExpediteur(String emailExpediteur) {
        this.emailExpediteur = emailExpediteur;
    }

    /**
     * JavaBeans introspection accepts the is prefix only for primitive boolean. This boxed Boolean
     * therefore needs a get accessor for EL to find the property.
     */
    public Boolean getAuthentificationSMTP() {
        return authentificationSMTP;
    }

    public void setAuthentificationSMTP(Boolean authentificationSMTP) {
        this.authentificationSMTP = authentificationSMTP;
    }

    public Boolean getTlsActive() {
        return tlsActive;
    }

    public void setTlsActive(Boolean tlsActive) {
        this.tlsActive = tlsActive;
    }

    public Integer getTimeoutSession() {
        return timeoutSession;
    }

    public void setTimeoutSession(Integer timeoutSession) {
        this.timeoutSession = timeoutSession;
    }

    public Integer getTentativesMaxConnexion() {
        return tentativesMaxConnexion;
    }

    public void setTentativesMaxConnexion(Integer tentativesMaxConnexion) {
        this.tentativesMaxConnexion = tentativesMaxConnexion;
    }

    public Boolean getForcerChangementMotDePasse() {
        return forcerChangementMotDePasse;
    }

    public void setForcerChangementMotDePasse(Boolean forcerChangementMotDePasse) {
        this.forcerChangementMotDePasse = forcerChangementMotDePasse;
    }

    public Boolean getAuthentification2FA() {
        return authentification2FA;
    }

    public void setAuthentification2FA(Boolean authentification2FA) {
        this.authentification2FA = authentification2FA;
    }

    public Boolean getJournaliserEvenementsSecurite() {
        return journaliserEvenementsSecurite;
    }

    public void setJournaliserEvenementsSecurite(Boolean journaliserEvenementsSecurite) {
        this.journaliserEvenementsSecurite = journaliserEvenementsSecurite;
    }

    public String getTempsActivite() {
        return tempsActivite;
    }

    public void setTempsActivite(String tempsActivite) {
        this.tempsActivite = tempsActivite;
    }

    public Integer getUtilisateursConnectes() {
        return utilisateursConnectes;
    }

    public void setUtilisateursConnectes(Integer utilisateursConnectes) {
        this.utilisateursConnectes = utilisateursConnectes;
    }

    public Integer getMemoireUtilisee() {
        return memoireUtilisee;
    }

    public void setMemoireUtilisee(Integer memoireUtilisee) {
        this.memoireUtilisee = memoireUtilisee;
    }

    public String getMemoireTotal() {
        return memoireTotal;
    }

    public void setMemoireTotal(String memoireTotal) {
        this.memoireTotal = memoireTotal;
    }

    public String getDerniereSauvegarde() {
        return derniereSauvegarde;
    }

    public void setDerniereSauvegarde(String derniereSauvegarde) {
        this.derniereSauvegarde = derniereSauvegarde;
    }

    public String getDeviseDefaut() {
        return deviseDefaut;
    }

    public void setDeviseDefaut(String deviseDefaut) {
        this.deviseDefaut = deviseDefaut;
    }

    public String getUrlBaseApplication() {
        return urlBaseApplication;
    }

    public void setUrlBaseApplication(String urlBaseApplication) {
        this.urlBaseApplication = urlBaseApplication;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getOrganisationPrincipale() {
        return organisationPrincipale;
    }

    public void setOrganisationPrincipale(String organisationPrincipale) {
        this.organisationPrincipale = organisationPrincipale;
    }

    public String getUtilisateurBDD() {
        return utilisateurBDD;
    }

    public void setUtilisateurBDD(String utilisateurBDD) {
        this.utilisateurBDD = utilisateurBDD;
    }

    public String getMotDePasseBDD() {
        return motDePasseBDD;
    }

    public void setMotDePasseBDD(String motDePasseBDD) {
        this.motDePasseBDD = motDePasseBDD;
    }

    public Integer getTaillePoolConnexions() {
        return taillePoolConnexions;
    }

    public void setTaillePoolConnexions(Integer taillePoolConnexions) {
        this.taillePoolConnexions = taillePoolConnexions;
    }

    public Boolean getSslActifBDD() {
        return sslActifBDD;
    }

    public void setSslActifBDD(Boolean sslActifBDD) {
        this.sslActifBDD = sslActifBDD;
    }

    public String getNomExpediteur() {
        return nomExpediteur;
    }

    public void setNomExpediteur(String nomExpediteur) {
        this.nomExpediteur = nomExpediteur;
    }

    public String getUtilisateurSMTP() {
        return utilisateurSMTP;
    }

    public void setUtilisateurSMTP(String utilisateurSMTP) {
        this.utilisateurSMTP = utilisateurSMTP;
    }

    public String getMotDePasseSMTP() {
        return motDePasseSMTP;
    }

    public void setMotDePasseSMTP(String motDePasseSMTP) {
        this.motDePasseSMTP = motDePasseSMTP;
    }

    public Integer getLimiteTauxEmail() {
        return limiteTauxEmail;
    }

    public void setLimiteTauxEmail(Integer limiteTauxEmail) {
        this.limiteTauxEmail = limiteTauxEmail;
    }

    public String getComplexiteMotDePasse() {
        return complexiteMotDePasse;
    }

    public void setComplexiteMotDePasse(String complexiteMotDePasse) {
        this.complexiteMotDePasse = complexiteMotDePasse;
    }

    public Integer getDureeValiditeMotDePasse() {
        return dureeValiditeMotDePasse;
    }

    public void setDureeValiditeMotDePasse(Integer dureeValiditeMotDePasse) {
        this.dureeValiditeMotDePasse = dureeValiditeMotDePasse;
    }

    public Integer getRetentionLogs() {
        return retentionLogs;
    }

    public void setRetentionLogs(Integer retentionLogs) {
        this.retentionLogs = retentionLogs;
    }

    public Boolean getChiffrementBDD() {
        return chiffrementBDD;
    }

    public void setChiffrementBDD(Boolean chiffrementBDD) {
        this.chiffrementBDD = chiffrementBDD;
    }

    public Integer getCpuUtilisation() {
        return cpuUtilisation;
    }

    /**
     * Besides reinitialiserMetriquesSysteme, this setter is the only way the counter changes. Once
     * it sets a value such as 85, the cpu getters below switch to their alert outputs.
     */
    public void setCpuUtilisation(Integer cpuUtilisation) {
        this.cpuUtilisation = cpuUtilisation;
    }

    public Float getDisqueDisponible() {
        return disqueDisponible;
    }

    public void setDisqueDisponible(Float disqueDisponible) {
        this.disqueDisponible = disqueDisponible;
    }

    public Integer getConnexionsBDDActives() {
        return connexionsBDDActives;
    }

    public void setConnexionsBDDActives(Integer connexionsBDDActives) {
        this.connexionsBDDActives = connexionsBDDActives;
    }

    public Integer getQueueEmailsEnAttente() {
        return queueEmailsEnAttente;
    }

    public void setQueueEmailsEnAttente(Integer queueEmailsEnAttente) {
        this.queueEmailsEnAttente = queueEmailsEnAttente;
    }

    public Integer getLogsErreurs24h() {
        return logsErreurs24h;
    }

    public void setLogsErreurs24h(Integer logsErreurs24h) {
        this.logsErreurs24h = logsErreurs24h;
    }

    public Integer getSessionsActives() {
        return sessionsActives;
    }

    public void setSessionsActives(Integer sessionsActives) {
        this.sessionsActives = sessionsActives;
    }

    public Boolean getModeMaintenance() {
        return modeMaintenance;
    }

    public void setModeMaintenance(Boolean modeMaintenance) {
        this.modeMaintenance = modeMaintenance;
    }

    public String getFrequenceSauvegarde() {
        return frequenceSauvegarde;
    }

    public void setFrequenceSauvegarde(String frequenceSauvegarde) {
        this.frequenceSauvegarde = frequenceSauvegarde;
    }

    public Integer getRetentionSauvegardes() {
        return retentionSauvegardes;
    }

    public void setRetentionSauvegardes(Integer retentionSauvegardes) {
        this.retentionSauvegardes = retentionSauvegardes;
    }

    public String getEmailAlertes() {
        return emailAlertes;
    }

    public void setEmailAlertes(String emailAlertes) {
        this.emailAlertes = emailAlertes;
    }

    public Boolean getAlertesCPU() {
        return alertesCPU;
    }

    public void setAlertesCPU(Boolean alertesCPU) {
        this.alertesCPU = alertesCPU;
    }

    public Boolean getAlertesMemoire() {
        return alertesMemoire;
    }

    public void setAlertesMemoire(Boolean alertesMemoire) {
        this.alertesMemoire = alertesMemoire;
    }

    public Boolean getAlertesDisque() {
        return alertesDisque;
    }

    public void setAlertesDisque(Boolean alertesDisque) {
        this.alertesDisque = alertesDisque;
    }

    // Methods for monitoring
    public String getCpuUtilisationStyle() {
        // The test is strictly greater than 80: 80 gives text-green-500 and 81 gives text-red-500.
        // A null counter counts as normal.
        return cpuUtilisation != null && cpuUtilisation > 80 ? "text-red-500" : "text-green-500";
    }

    public String getDisqueDisponibleStyle() {
        // The disk check is strictly below 10.0: 9.5 gives text-red-500 and 10.0 gives
        // text-blue-500. After init the value is 0, so this getter returns the red class.
        return disqueDisponible != null && disqueDisponible < 10.0f ? "text-red-500" : "text-blue-500";
    }

    public String getQueueEmailsStyle() {
        // More than 100 queued emails turn the class orange; exactly 100 stays green.
        return queueEmailsEnAttente != null && queueEmailsEnAttente > 100 ? "text-orange-500" : "text-green-500";
    }

    public String getLogsErreursStyle() {
        // The counter must exceed 50 to give text-red-500; 50 itself gives text-green-500.
        return logsErreurs24h != null && logsErreurs24h > 50 ? "text-red-500" : "text-green-500";
    }

    public String getMemoireUtiliseeStyle() {
        // Memory alerts when the value exceeds 85: 85 stays green and 86 turns red. A null value
        // counts as normal.
        return memoireUtilisee != null && memoireUtilisee > 85 ? "text-red-500" : "text-green-500";
    }

    public String getCpuAlertStyle() {
        // The cpu threshold of 80 is written out in four getters: getCpuUtilisationStyle,
        // getCpuAlertStyle, getCpuAlertIcon and getCpuAlertText. All four must change together, or
        // the display shows mixed states.
        return cpuUtilisation != null && cpuUtilisation > 80 ? "bg-red-100" : "bg-green-100";
    }

    public String getCpuAlertIcon() {
        // The returned string carries two class names, the icon and its colour, so it fills a
        // single class attribute.
        return cpuUtilisation != null && cpuUtilisation > 80 ? "pi-exclamation-triangle text-red-500"
                : "pi-check text-green-500";
    }

    public String getCpuAlertText() {
        return cpuUtilisation != null && cpuUtilisation > 80 ? "ALERTE" : "NORMAL";
    }

    public String getMemoireAlertStyle() {
        // The memory threshold of 85 is repeated in four getters: getMemoireUtiliseeStyle and the
        // three memory alert getters. Change them together.
        return memoireUtilisee != null && memoireUtilisee > 85 ? "bg-red-100" : "bg-green-100";
    }

    public String getMemoireAlertIcon() {
        return memoireUtilisee != null && memoireUtilisee > 85 ? "pi-exclamation-triangle text-red-500"
                : "pi-check text-green-500";
    }

    public String getMemoireAlertText() {
        return memoireUtilisee != null && memoireUtilisee > 85 ? "ALERTE" : "NORMAL";
    }

    public String getDisqueAlertStyle() {
        // The disk threshold of 10.0 appears in four getters: getDisqueDisponibleStyle and the
        // three disk alert getters. Change them together.
        return disqueDisponible != null && disqueDisponible < 10.0f ? "bg-red-100" : "bg-green-100";
    }

    public String getDisqueAlertIcon() {
        return disqueDisponible != null && disqueDisponible < 10.0f ? "pi-exclamation-triangle text-red-500"
                : "pi-check text-green-500";
    }

    public String getDisqueAlertText() {
        // Disk uses the label CRITIQUE where cpu and memory use ALERTE. With the counter at 0
        // after init, this is the label shown.
        return disqueDisponible != null && disqueDisponible < 10.0f ? "CRITIQUE" : "NORMAL";
    }

    // Additional methods
    public void actualiserMonitoring() {
        // Refreshing only resets the counters to zero through reinitialiserMetriquesSysteme. It never
        // reads live values.
        reinitialiserMetriquesSysteme();
        LOGGER.info("Monitoring actualisé");
    }

    public void nettoyerCache() {
        LOGGER.info("Cache système nettoyé");
    }

    public void auditSysteme() {
        LOGGER.info("Audit système lancé");
    }

    public void appliquerConfigGenerale() {
        // This method and the other appliquer methods below only log. The edited values stay in
        // this session bean and nowhere else.
        LOGGER.info("Configuration générale appliquée");
    }

    public void appliquerConfigBDD() {
        LOGGER.info("Configuration BDD appliquée");
    }

    public void appliquerConfigEmail() {
        LOGGER.info("Configuration email appliquée");
    }

    public void appliquerConfigSecurite() {
        LOGGER.info("Configuration sécurité appliquée");
    }

    public void sauvegarderAlertes() {
        LOGGER.info("Configuration des alertes sauvegardée");
    }

    // === GESTION DES SAUVEGARDES ===

    private List<Sauvegarde> sauvegardes = new ArrayList<>();

    /**
     * The method is public, so a view can call it as well. Each call drops every entry previously
     * placed in the list through setSauvegardes or through the list returned by getSauvegardes.
     */
    public void initSauvegardes() {
        chargerSauvegardes();
    }

    private void chargerSauvegardes() {
        // A new list is assigned rather than clearing the old one. A list a caller passed to
        // setSauvegardes or got from getSauvegardes is left as it was, while this bean moves to
        // the new empty one.
        sauvegardes = new ArrayList<>();
        try {
            // The logged count is always 0, because the list was created empty on the line above.
            LOGGER.info("Chargement de " + sauvegardes.size() + " sauvegardes depuis le backend");
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des sauvegardes: " + e.getMessage());
            // On any exception the list is again set to a new empty one, so getSauvegardes returns
            // a non-null list after this method.
            sauvegardes = new ArrayList<>();
        }
    }

    public void creerSauvegarde() {
        LOGGER.info("Création d'une nouvelle sauvegarde");
        // getCurrentInstance returns null outside a JSF request, so this method must run from a
        // faces action. The null client id makes the message global rather than tied to one
        // component.
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Sauvegarde", "La sauvegarde est en cours de création..."));
        // After the reload the list is empty, whatever it held before.
        chargerSauvegardes();
    }

    public void telechargerSauvegarde(Sauvegarde sauvegarde) {
        // A null argument throws NullPointerException on this line before any message is added. A
        // null date is simply logged as null.
        LOGGER.info("Téléchargement de la sauvegarde: " + sauvegarde.getDate());
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Téléchargement", "Téléchargement de la sauvegarde en cours..."));
    }

    public void restaurerSauvegarde(Sauvegarde sauvegarde) {
        LOGGER.info("Restauration de la sauvegarde: " + sauvegarde.getDate());
        // The method only posts an info message; the settings and the backup list stay as they
        // are.
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Restauration", "La restauration est en cours..."));
    }

    public void supprimerSauvegarde(Sauvegarde sauvegarde) {
        // A null argument throws NullPointerException here, before the list is checked.
        LOGGER.info("Suppression de la sauvegarde: " + sauvegarde.getDate());
        // Sauvegarde does not override equals, so removal matches by identity. Only the exact
        // instance held in the list is removed, and a copy that has equal fields is not. If
        // nothing matches, the list stays unchanged and a warning is shown instead.
        if (!sauvegardes.remove(sauvegarde)) {
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
                    FacesMessage.SEVERITY_WARN, "Suppression", "Sauvegarde introuvable"));
            // Returning here stops the success message from also being added.
            return;
        }
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(
                FacesMessage.SEVERITY_INFO, "Suppression", "Sauvegarde supprimée avec succès"));
    }

    public List<Sauvegarde> getSauvegardes() {
        // The field itself is returned, so a caller that adds or removes entries changes this
        // bean's backups directly.
        return sauvegardes;
    }

    public void setSauvegardes(List<Sauvegarde> sauvegardes) {
        // The list is stored without a copy or a null check. A null list makes supprimerSauvegarde
        // throw at remove until chargerSauvegardes assigns a new list.
        this.sauvegardes = sauvegardes;
    }

    /** Représente une sauvegarde du système. */
    public static class Sauvegarde implements Serializable {
        /**
         * Nothing in this bean creates Sauvegarde instances. Entries reach the list only through
         * setSauvegardes or through changes to the list returned by getSauvegardes.
         */
        private LocalDateTime date;
        private String taille;
        private String type;
        private String statut;

        public LocalDateTime getDate() {
            return date;
        }

        public void setDate(LocalDateTime date) {
            this.date = date;
        }

        public String getTaille() {
            return taille;
        }

        public void setTaille(String taille) {
            this.taille = taille;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getStatut() {
            return statut;
        }

        public void setStatut(String statut) {
            this.statut = statut;
        }

        public String getStatutSeverity() {
            // A switch on a String is case-sensitive, and it throws NullPointerException when
            // statut is null, so statut must be set before a view renders it. VALIDE gives
            // success, while valide or any other text falls to secondary.
            return switch (statut) {
                case "VALIDE" -> "success";
                case "EN_COURS" -> "warning";
                case "ERREUR" -> "danger";
                default -> "secondary";
            };
        }

        public String getStatutIcon() {
            // This switch matches getStatutSeverity case for case. EN_COURS gives pi-clock,
            // unknown text gives pi-circle, and a null statut throws the same way.
            return switch (statut) {
                case "VALIDE" -> "pi-check";
                case "EN_COURS" -> "pi-clock";
                case "ERREUR" -> "pi-times";
                default -> "pi-circle";
            };
        }
    }

}
