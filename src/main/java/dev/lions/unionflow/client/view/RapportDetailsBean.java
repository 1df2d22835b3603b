package dev.lions.unionflow.client.view;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serial;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Backing bean pour la vue détaillée d'un rapport.
 * 
 * <p>
 * Ce bean gère l'affichage détaillé d'un rapport spécifique, sa récupération
 * depuis
 * le {@link RapportsBean} et l'affichage des métadonnées du rapport.
 * 
 * <h2>Fonctionnalités :</h2>
 * <ul>
 * <li>Chargement du rapport depuis l'ID passé en paramètre ou depuis
 * {@link RapportsBean#getRapportSelectionne()}</li>
 * <li>Affichage des métadonnées du rapport (titre, statut, date de
 * génération)</li>
 * <li>Téléchargement et régénération du rapport</li>
 * </ul>
 * 
 * @see RapportsBean
 */
@Named("rapportDetailsBean")
@ViewScoped
public class RapportDetailsBean implements Serializable {

    @Serial
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = Logger.getLogger(RapportDetailsBean.class.getName());

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final String OUTCOME_RAPPORTS = "rapportMembresPage";

    @Inject
    private RapportsBean rapportsBean;

    /**
     * UUID du rapport à afficher.
     */
    private UUID rapportId;

    /**
     * Rapport actuellement affiché.
     */
    private RapportsBean.HistoriqueRapport rapport;

    /**
     * Initialise le bean au démarrage de la vue.
     * 
     * <p>
     * Récupère l'ID du rapport depuis le paramètre de requête ou depuis
     * la sélection courante dans {@link RapportsBean}, puis charge le rapport.
     */
    @PostConstruct
    public void init() {
        // Récupérer l'ID depuis les paramètres de requête
        String idParam = FacesContext.getCurrentInstance()
                .getExternalContext()
                .getRequestParameterMap()
                .get("id");

        // An id in the request takes priority over the selection in RapportsBean, even when both
        // are present.
        if (idParam != null && !idParam.isEmpty()) {
            try {
                // UUID.fromString throws IllegalArgumentException for malformed text, so the catch
                // below only covers a bad id. When it fires, chargerRapport never runs and rapport
                // stays null.
                rapportId = UUID.fromString(idParam);
                chargerRapport();
            } catch (IllegalArgumentException e) {
                LOGGER.severe("ID de rapport invalide: " + idParam);
                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_ERROR,
                                "Erreur", "ID de rapport invalide"));
            }
        } else if (rapportsBean != null && rapportsBean.getRapportSelectionne() != null) {
            // Utiliser le rapport sélectionné dans RapportsBean
            this.rapport = rapportsBean.getRapportSelectionne();
            // Both fields are taken from the same selected object, so rapportId always matches
            // rapport on this path.
            this.rapportId = rapport.getId();
        } else {
            LOGGER.warning("Aucun rapport sélectionné et aucun ID fourni");
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_WARN,
                            "Attention", "Aucun rapport à afficher"));
        }
    }

    /**
     * Charge le rapport depuis l'historique de RapportsBean.
     * 
     * <p>
     * Si le rapport n'est pas trouvé, un message d'erreur est affiché.
     */
    private void chargerRapport() {
        // Returns without adding any page message; the only sign of this is the log entry.
        if (rapportsBean == null) {
            LOGGER.severe("RapportsBean non injecté");
            return;
        }

        // Chercher le rapport dans l'historique
        if (rapportsBean.getHistoriqueRapports() != null) {
            // Does a linear search on the id. Because of findFirst, when ids repeat the first
            // entry in the history list wins. r.getId() must not be null or the equals call
            // throws.
            this.rapport = rapportsBean.getHistoriqueRapports().stream()
                    .filter(r -> r.getId().equals(rapportId))
                    .findFirst()
                    .orElse(this.rapport);
        }

        // Si non trouvé, signaler l'erreur
        if (this.rapport == null) {
            // This branch also runs when the history list is null, because rapport is still unset
            // in that case.
            LOGGER.warning("Rapport non trouvé avec l'ID: " + rapportId);
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR,
                            "Erreur", "Rapport non trouvé"));
        }
    }

    // ========== ACTIONS ==========

    /**
     * Retourne à la page des rapports.
     * 
     * @return L'outcome de navigation vers la page rapports
     */
    public String retourner() {
        // faces-redirect=true makes the browser do a GET, so the URL changes and this view-scoped
        // bean is dropped.
        return OUTCOME_RAPPORTS + "?faces-redirect=true";
    }

    /**
     * Télécharge le rapport affiché.
     */
    public void telechargerRapport() {
        if (rapport != null) {
            try {
                // Only the exact status GENERE counts as ready; any other value, null included,
                // gives the warning.
                if ("GENERE".equals(rapport.getStatut())) {
                    LOGGER.info("Téléchargement du rapport: " + rapport.getTypeLibelle() + " (ID: "
                            + rapport.getId() + ")");
                    FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_INFO, "Téléchargement",
                                    "Le téléchargement du rapport '" + rapport.getTypeLibelle() + "' va commencer."));
                } else {
                    FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention",
                                    "Le rapport n'est pas encore disponible au téléchargement."));
                }
            } catch (Exception e) {
                LOGGER.severe("Erreur lors du téléchargement du rapport: " + e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                                "Impossible de télécharger le rapport. Veuillez réessayer."));
            }
        }
    }

    /**
     * Régénère le rapport affiché.
     */
    public void regenererRapport() {
        if (rapport != null) {
            try {
                LOGGER.info("Régénération du rapport: " + rapport.getTypeLibelle() + " (ID: "
                        + rapport.getId() + ")");
                // Mettre à jour le statut pour indiquer la régénération
                rapport.setStatut("EN_GENERATION");
                rapport.setDateGeneration(LocalDate.now());

                if (rapportsBean != null) {
                    // The reload after actualiser looks the report up again by rapportId. If the
                    // refreshed history no longer holds that id, rapport keeps the object found
                    // earlier, because chargerRapport falls back to it, and the message below
                    // still builds.
                    rapportsBean.actualiser();
                    chargerRapport(); // Recharger le rapport mis à jour
                }

                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_INFO, "Régénération",
                                "Le rapport '" + rapport.getTypeLibelle()
                                        + "' est en cours de régénération. Vous serez notifié une fois la génération terminée."));
            } catch (Exception e) {
                LOGGER.severe("Erreur lors de la régénération du rapport: " + e.getMessage());
                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                                "Impossible de régénérer le rapport. Veuillez réessayer."));
            }
        }
    }

    // ========== GETTERS / SETTERS ==========

    public UUID getRapportId() {
        return rapportId;
    }

    public void setRapportId(UUID rapportId) {
        this.rapportId = rapportId;
    }

    public RapportsBean.HistoriqueRapport getRapport() {
        return rapport;
    }

    public void setRapport(RapportsBean.HistoriqueRapport rapport) {
        this.rapport = rapport;
    }

    /**
     * Formate la date de génération du rapport.
     * 
     * @return La date de génération formatée (dd/MM/yyyy) ou une chaîne vide
     */
    public String getDateGenerationFormatee() {
        // The date is formatted with DATE_FORMATTER, so for example a generation date of 5 March
        // 2024 reads "05/03/2024". An empty string lets the page show nothing rather than null.
        if (rapport != null && rapport.getDateGeneration() != null) {
            return rapport.getDateGeneration().format(DATE_FORMATTER);
        }
        return "";
    }

    /**
     * Vérifie si le rapport est disponible au téléchargement.
     * 
     * @return true si le rapport est généré et disponible
     */
    public boolean isRapportDisponible() {
        // Uses the same GENERE rule as telechargerRapport, so the page can hide the download
        // action whenever that action would only show a warning.
        return rapport != null && "GENERE".equals(rapport.getStatut());
    }
}
