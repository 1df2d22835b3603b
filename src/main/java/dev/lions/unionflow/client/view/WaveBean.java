/*
 * Drives payment sessions through the WaveService REST client from a view-scoped JSF page. On
 * creation it fetches the balance, which decides isWaveDisponible. The form fields collect amount,
 * currency, description, reference and ids. creerSessionPaiement validates the amount, builds
 * absolute return addresses from the current request, opens a session and redirects the browser to
 * the address the session carries. verifierStatutSession refreshes sessionEnCours, testerConnexion
 * stores and reports a diagnostic map, and reinitialiserFormulaire restores the form defaults.
 * Each action catches its exceptions, logs them and reports them through ajouterMessage, except a
 * balance failure, which is only logged.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.WaveBalanceDTO;
import dev.lions.unionflow.client.dto.WaveCheckoutSessionDTO;
import dev.lions.unionflow.client.service.WaveService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.jboss.logging.Logger;

/**
 * Bean JSF pour la gestion des paiements Wave
 * Interface utilisateur pour créer et gérer les sessions de paiement Wave
 */
@Named
@ViewScoped
public class WaveBean implements Serializable {
    
    private static final Logger LOGGER = Logger.getLogger(WaveBean.class);
    private static final long serialVersionUID = 1L;
    
    @Inject
    @RestClient
    WaveService waveService;
    
    // Sessions de paiement
    private WaveCheckoutSessionDTO sessionEnCours;
    /**
     * Null when the balance could not be loaded, which makes isWaveDisponible return false.
     */
    private WaveBalanceDTO solde;
    
    // Données du formulaire
    private BigDecimal montantPaiement;
    /**
     * Default currency, restored by reinitialiserFormulaire.
     */
    private String devisePaiement = "XOF";
    private String descriptionPaiement;
    private String typePaiement = "COTISATION";
    /**
     * organisationId and membreId are forwarded with each new session, and reinitialiserFormulaire
     * leaves both set.
     */
    private UUID organisationId;
    private UUID membreId;
    private String referenceUnionFlow;
    
    // Résultats de test
    private Map<String, Object> resultatTest;
    
    @PostConstruct
    public void init() {
        LOGGER.info("Initialisation de WaveBean");
        chargerSolde();
    }
    
    /**
     * Crée une nouvelle session de paiement Wave
     */
    public void creerSessionPaiement() {
        try {
            LOGGER.infof("Création d'une session Wave: montant=%s", montantPaiement);
            
            // compareTo is used rather than equals so that scale is ignored: 0.00 compares equal
            // to ZERO and is rejected, as is -5, while 500 passes.
            if (montantPaiement == null || montantPaiement.compareTo(BigDecimal.ZERO) <= 0) {
                ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                    "Le montant doit être supérieur à zéro");
                return;
            }
            
            // Wave sends the payer back to these addresses, so they are absolute: scheme, host and
            // port of the current request, then the context path.
            ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
            // The port is always written out, even a default one, so a request on port 80 yields a
            // base ending in ":80" followed by the context path.
            String baseUrl = externalContext.getRequestScheme() + "://" + externalContext.getRequestServerName() + ":"
                + externalContext.getRequestServerPort() + externalContext.getRequestContextPath();
            String successUrl = baseUrl + "/pages/secure/wave/success.xhtml";
            String errorUrl = baseUrl + "/pages/secure/wave/error.xhtml";
            
            // Arguments are positional, so their order must match the service signature: amount,
            // currency, success and error addresses, reference, description, then organisation and
            // member ids.
            sessionEnCours = waveService.creerSessionPaiement(
                montantPaiement,
                devisePaiement,
                successUrl,
                errorUrl,
                referenceUnionFlow,
                descriptionPaiement,
                organisationId,
                membreId
            );
            
            LOGGER.infof("Session créée: %s", sessionEnCours != null ? sessionEnCours.getWaveSessionId() : "null");
            // The success message is queued even when no redirect follows, for example when the
            // session or its URL is null.
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", 
                "Session de paiement créée avec succès. Redirection vers Wave...");
            
            // Redirection vers l'URL Wave si disponible
            if (sessionEnCours != null && sessionEnCours.getWaveUrl() != null) {
                // redirect declares IOException; if it is thrown, the catch below shows it as a
                // creation error even though the session already exists.
                FacesContext.getCurrentInstance().getExternalContext()
                    .redirect(sessionEnCours.getWaveUrl());
            }
            
        } catch (Exception e) {
            LOGGER.errorf(e, "Erreur lors de la création de la session: %s", e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                "Erreur lors de la création de la session: " + e.getMessage());
        }
    }
    
    /**
     * Vérifie le statut d'une session de paiement
     */
    public void verifierStatutSession(String sessionId) {
        try {
            LOGGER.infof("Vérification du statut de la session: %s", sessionId);
            // On failure sessionEnCours keeps its previous value, so the page still shows the last
            // known session.
            sessionEnCours = waveService.verifierStatutSession(sessionId);
        } catch (Exception e) {
            LOGGER.errorf(e, "Erreur lors de la vérification du statut: %s", e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                "Erreur lors de la vérification du statut: " + e.getMessage());
        }
    }
    
    /**
     * Charge le solde Wave
     */
    public void chargerSolde() {
        try {
            LOGGER.info("Chargement du solde Wave");
            // Called from init and callable again later to refresh the balance and the
            // availability flag.
            solde = waveService.consulterSolde();
        } catch (Exception e) {
            LOGGER.errorf(e, "Erreur lors du chargement du solde: %s", e.getMessage());
            // Ne pas afficher d'erreur si le solde n'est pas disponible
            solde = null;
        }
    }
    
    /**
     * Teste la connexion à l'API Wave
     */
    public void testerConnexion() {
        try {
            LOGGER.info("Test de connexion à l'API Wave");
            // The map is stored before it is checked, so the page can show the full result
            // whichever branch is taken.
            resultatTest = waveService.testerConnexion();
            
            // Only a Boolean true under "success" counts as success; any other value, or a
            // missing key, leads to the warning branch.
            if (resultatTest != null && Boolean.TRUE.equals(resultatTest.get("success"))) {
                ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", 
                    "Connexion à l'API Wave réussie: " + resultatTest.get("message"));
            } else {
                ajouterMessage(FacesMessage.SEVERITY_WARN, "Attention", 
                    resultatTest != null ? resultatTest.get("message").toString() : "Erreur lors du test de connexion");
            }
        } catch (Exception e) {
            LOGGER.errorf(e, "Erreur lors du test de connexion: %s", e.getMessage());
            ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", 
                "Erreur lors du test de connexion: " + e.getMessage());
        }
    }
    
    /**
     * Réinitialise le formulaire
     */
    public void reinitialiserFormulaire() {
        // organisationId, membreId and resultatTest keep their values; clearing sessionEnCours
        // removes the current session from the page.
        montantPaiement = null;
        devisePaiement = "XOF";
        descriptionPaiement = null;
        typePaiement = "COTISATION";
        referenceUnionFlow = null;
        sessionEnCours = null;
    }
    
    /**
     * Ajoute un message JSF
     */
    private void ajouterMessage(FacesMessage.Severity severity, String resume, String detail) {
        // A null client id makes this a global message, not attached to any form component.
        FacesContext.getCurrentInstance().addMessage(null,
            new FacesMessage(severity, resume, detail));
    }
    
    /**
     * Vérifie si Wave est disponible (wallet actif)
     */
    public boolean isWaveDisponible() {
        // True only when a balance was loaded and it reports an active wallet.
        if (solde != null && solde.isWalletActif()) {
            return true;
        }
        return false;
    }
    
    // Getters et Setters
    
    public WaveCheckoutSessionDTO getSessionEnCours() {
        return sessionEnCours;
    }
    
    public void setSessionEnCours(WaveCheckoutSessionDTO sessionEnCours) {
        this.sessionEnCours = sessionEnCours;
    }
    
    public WaveBalanceDTO getSolde() {
        return solde;
    }
    
    public void setSolde(WaveBalanceDTO solde) {
        this.solde = solde;
    }
    
    public BigDecimal getMontantPaiement() {
        return montantPaiement;
    }
    
    public void setMontantPaiement(BigDecimal montantPaiement) {
        this.montantPaiement = montantPaiement;
    }
    
    public String getDevisePaiement() {
        return devisePaiement;
    }
    
    public void setDevisePaiement(String devisePaiement) {
        this.devisePaiement = devisePaiement;
    }
    
    public String getDescriptionPaiement() {
        return descriptionPaiement;
    }
    
    public void setDescriptionPaiement(String descriptionPaiement) {
        this.descriptionPaiement = descriptionPaiement;
    }
    
    public String getTypePaiement() {
        return typePaiement;
    }
    
    public void setTypePaiement(String typePaiement) {
        this.typePaiement = typePaiement;
    }
    
    public UUID getOrganisationId() {
        return organisationId;
    }
    
    public void setOrganisationId(UUID organisationId) {
        this.organisationId = organisationId;
    }
    
    public UUID getMembreId() {
        return membreId;
    }
    
    public void setMembreId(UUID membreId) {
        this.membreId = membreId;
    }
    
    public String getReferenceUnionFlow() {
        return referenceUnionFlow;
    }
    
    public void setReferenceUnionFlow(String referenceUnionFlow) {
        this.referenceUnionFlow = referenceUnionFlow;
    }
    
    public Map<String, Object> getResultatTest() {
        return resultatTest;
    }
    
    public void setResultatTest(Map<String, Object> resultatTest) {
        this.resultatTest = resultatTest;
    }
}
