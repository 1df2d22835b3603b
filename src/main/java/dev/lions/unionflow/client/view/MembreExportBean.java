/*
 * Backs a view-scoped JSF page that exports members. When the bean is created it loads the
 * organisation choices, the member statistics and the default column groups, then keeps a count of
 * matching members in step with the filter fields. exporterMembres turns the same filters into
 * arguments for the member REST client, writes the returned bytes straight into the HTTP response
 * as an attachment, and records the export in an in-memory history list. The scope field takes
 * precedence over the status filter in both the count and the export. When encryption is on and no
 * password was typed, the first click only generates and shows a password, and a second click
 * downloads.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.server.api.dto.organisation.OrganisationDTO;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.event.AjaxBehaviorEvent;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean CDI pour l'export des membres
 */
@Named("membreExportBean")
@ViewScoped
@Getter
@Setter
public class MembreExportBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(MembreExportBean.class.getName());

    /**
     * REST client used for the statistics, the export count and the generation of the export file
     * itself.
     */
    @Inject
    @RestClient
    MembreService membreService;
    
    /**
     * Used only to list associations, which become the organisation filter choices.
     */
    @Inject
    @RestClient
    AssociationService associationService;

    // Format d'export
    private String formatExport = "EXCEL";
    
    // Scope d'export
    private String scopeExport = "TOUS";
    
    // Colonnes à exporter
    private List<String> colonnesExport = new ArrayList<>();
    
    // Statut à filtrer
    private String statutFilter = "";
    
    // Type de membre à filtrer
    private String typeFilter = "";
    
    // Filtre par organisation
    private UUID organisationId;
    
    // Filtre par date d'adhésion
    private LocalDate dateAdhesionDebut;
    /**
     * Both bounds are optional and reach the service as ISO strings (yyyy-MM-dd) from
     * LocalDate.toString, or as null when unset.
     */
    private LocalDate dateAdhesionFin;
    
    // Options d'export
    private boolean inclureHeaders = true;
    private boolean formaterDates = true;
    /**
     * Honoured only when the format is EXCEL; for CSV the export call receives false whatever this
     * holds.
     */
    private boolean inclureStatistiques = false;
    private boolean chiffrerDonnees = false;
    /**
     * Holds either the password typed by the user or one generated by exporterMembres, so it keeps
     * a generated password between two clicks.
     */
    private String motDePasseExport = "";
    
    // Organisations disponibles pour le filtre
    private List<OrganisationDTO> organisationsDisponibles = new ArrayList<>();
    
    // Statistiques
    private int totalMembres = 0;
    private int membresActifs = 0;
    private int membresInactifs = 0;
    /**
     * Acts as the gate for exporting: while it is zero, exporterMembres refuses to run, so it must
     * be refreshed after any filter change.
     */
    private int nombreMembresAExporter = 0;
    
    // Historique des exports
    private List<ExportHistorique> historiqueExports = new ArrayList<>();

    /**
     * Statistics are loaded before the count so that the fallback branch of actualiserCompteur has
     * totals to use.
     */
    @PostConstruct
    public void init() {
        chargerOrganisations();
        chargerStatistiques();
        initialiserColonnesExport();
    }
    
    /**
     * Charge les organisations disponibles pour le filtre
     */
    private void chargerOrganisations() {
        // The list is replaced before the call, so a failure leaves at most the entries added
        // before the error instead of an earlier result.
        organisationsDisponibles = new ArrayList<>();
        try {
            // Utiliser AssociationService et convertir en OrganisationDTO
            List<AssociationDTO> associations = associationService.listerToutes(0, 1000);
            for (AssociationDTO assoc : associations) {
                // Only id, name and city are copied, which is all the filter needs.
                OrganisationDTO org = new OrganisationDTO();
                org.setId(assoc.getId());
                org.setNom(assoc.getNom());
                org.setVille(assoc.getVille());
                organisationsDisponibles.add(org);
            }
            LOGGER.info("Chargement de " + organisationsDisponibles.size() + " organisations disponibles");
        } catch (Exception e) {
            // Errors are only logged, so the page still renders with whatever list was built.
            LOGGER.severe("Erreur lors du chargement des organisations: " + e.getMessage());
        }
    }
    
    /**
     * Charge les statistiques des membres
     */
    private void chargerStatistiques() {
        try {
            MembreService.StatistiquesMembreDTO stats = membreService.obtenirStatistiques();
            if (stats != null) {
                // A missing total becomes 0 rather than failing the whole load.
                this.totalMembres = stats.getTotalMembres() != null ? stats.getTotalMembres().intValue() : 0;
                this.membresActifs = stats.getMembresActifs() != null ? stats.getMembresActifs().intValue() : 0;
                this.membresInactifs = stats.getMembresInactifs() != null ? stats.getMembresInactifs().intValue() : 0;
            }
            // If obtenirStatistiques throws, this call is skipped and nombreMembresAExporter stays
            // 0 until the counter is refreshed another way.
            actualiserCompteur();
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des statistiques: " + e.getMessage());
        }
    }
    
    /**
     * Initialise les colonnes à exporter par défaut
     */
    private void initialiserColonnesExport() {
        // Same three default groups that reinitialiser restores.
        colonnesExport = new ArrayList<>();
        colonnesExport.add("PERSO");
        colonnesExport.add("CONTACT");
        colonnesExport.add("ADHESION");
    }
    
    /**
     * Actualise le compteur de membres à exporter
     */
    public void actualiserCompteur() {
        // Overload for calls from Java code such as init and reinitialiser; the event argument is
        // not used by the other overload.
        actualiserCompteur(null);
    }
    
    /**
     * Actualise le compteur de membres à exporter (appelé via AJAX)
     * 
     * @param event Événement Ajax (optionnel)
     */
    public void actualiserCompteur(AjaxBehaviorEvent event) {
        try {
            // Déterminer le statut à utiliser
            String statut = null;
            // Scope wins over the status filter: scope ACTIFS sends ACTIF even if statutFilter
            // holds another value; only with scope TOUS (or any other scope) is a non-empty
            // statutFilter sent, and an empty one becomes null.
            if ("ACTIFS".equals(scopeExport)) {
                statut = "ACTIF";
            } else if ("INACTIFS".equals(scopeExport)) {
                statut = "INACTIF";
            } else if (statutFilter != null && !statutFilter.isEmpty()) {
                statut = statutFilter;
            }
            
            // Convertir les dates
            String dateAdhesionDebutStr = dateAdhesionDebut != null ? dateAdhesionDebut.toString() : null;
            String dateAdhesionFinStr = dateAdhesionFin != null ? dateAdhesionFin.toString() : null;
            
            // An empty type filter is sent as null so the service treats it as no filter.
            Long count = membreService.compterMembresPourExport(
                    organisationId,
                    statut,
                    typeFilter != null && !typeFilter.isEmpty() ? typeFilter : null,
                    dateAdhesionDebutStr,
                    dateAdhesionFinStr
            );
            // A null count becomes 0, which then blocks exporterMembres.
            this.nombreMembresAExporter = count != null ? count.intValue() : 0;
            
            LOGGER.info("Comptage des membres pour export: " + this.nombreMembresAExporter);
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'actualisation du compteur: " + e.getMessage());
            // En cas d'erreur, utiliser des valeurs par défaut
            if ("TOUS".equals(scopeExport)) {
                this.nombreMembresAExporter = totalMembres;
            } else if ("ACTIFS".equals(scopeExport)) {
                this.nombreMembresAExporter = membresActifs;
            } else if ("INACTIFS".equals(scopeExport)) {
                this.nombreMembresAExporter = membresInactifs;
            } else {
                this.nombreMembresAExporter = 0;
            }
        }
    }

    /**
     * Exporte les membres selon la configuration
     */
    public void exporterMembres() {
        if (colonnesExport == null || colonnesExport.isEmpty()) {
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention",
                            "Veuillez sélectionner au moins une catégorie de colonnes à exporter"));
            return;
        }

        // Relies on the counter being current; it is not recomputed here.
        if (nombreMembresAExporter == 0) {
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_WARN, "Attention",
                            "Aucun membre ne correspond aux critères sélectionnés"));
            return;
        }

        try {
            LOGGER.info("Export des membres: format=" + formatExport + ", nombre=" + nombreMembresAExporter);
            
            // Convertir les dates en String pour l'API
            String dateAdhesionDebutStr = dateAdhesionDebut != null ? dateAdhesionDebut.toString() : null;
            // The export call below maps the status from the scope as the count does, but
            // otherwise passes statutFilter and typeFilter unchanged, empty strings included,
            // where the count sends null.
            String dateAdhesionFinStr = dateAdhesionFin != null ? dateAdhesionFin.toString() : null;
            
            // Générer le mot de passe si nécessaire
            String motDePasse = null;
            if (chiffrerDonnees) {
                // A blank or whitespace-only password counts as absent; a supplied one is passed
                // as typed, without trimming.
                if (motDePasseExport != null && !motDePasseExport.trim().isEmpty()) {
                    motDePasse = motDePasseExport;
                } else {
                    // Générer un mot de passe aléatoire. A message after the download would never be
                    // rendered, so the password is shown now and kept for the next click on Exporter.
                    motDePasseExport = genererMotDePasseAleatoire();
                    FacesContext.getCurrentInstance().addMessage(null,
                            new FacesMessage(FacesMessage.SEVERITY_INFO, "Mot de passe généré",
                                    "Mot de passe: " + motDePasseExport + " (notez-le, puis cliquez à nouveau sur"
                                    + " Exporter pour télécharger le fichier protégé)"));
                    // Returning here means no file is sent on this click; motDePasseExport is now
                    // non-empty, so the next click takes the branch above.
                    return;
                }
            }
            
            // Récupérer les données exportées
            byte[] exportData = membreService.exporterExcel(
                    formatExport,
                    organisationId,
                    "ACTIFS".equals(scopeExport) ? "ACTIF" : "INACTIFS".equals(scopeExport) ? "INACTIF" : statutFilter,
                    typeFilter,
                    dateAdhesionDebutStr,
                    dateAdhesionFinStr,
                    colonnesExport,
                    inclureHeaders,
                    formaterDates,
                    inclureStatistiques && "EXCEL".equals(formatExport),
                    motDePasse
            );
            
            // The bytes from the service are written directly to the servlet response, bypassing
            // normal view rendering.
            FacesContext facesContext = FacesContext.getCurrentInstance();
            // The cast assumes a servlet container behind the JSF external context.
            HttpServletResponse response = (HttpServletResponse) facesContext.getExternalContext().getResponse();
            
            // Configurer la réponse HTTP pour le téléchargement
            response.reset();
            // Any format other than CSV is served as an xlsx spreadsheet.
            String contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            String extension = "xlsx";
            if ("CSV".equals(formatExport)) {
                contentType = "text/csv";
                extension = "csv";
            }
            
            response.setContentType(contentType);
            // The file name carries today's date in ISO form, for example
            // membres_export_<yyyy-MM-dd>.csv for a CSV export.
            response.setHeader("Content-Disposition", "attachment; filename=\"membres_export_" + LocalDate.now() + "." + extension + "\"");
            response.setContentLength(exportData.length);
            
            // Écrire les données dans la réponse
            response.getOutputStream().write(exportData);
            response.getOutputStream().flush();
            // Tells JSF the response is already written so it does not render the page on top of
            // the file bytes.
            facesContext.responseComplete();
            
            // Ajouter à l'historique
            ExportHistorique historique = new ExportHistorique();
            // History is recorded only after the write succeeded; it keeps metadata only, not the
            // file, and is lost when the view scope ends.
            historique.setDate(LocalDateTime.now());
            historique.setFormat(formatExport);
            historique.setNombreMembres(nombreMembresAExporter);
            historique.setTaille(formatTaille(exportData.length));
            // Index 0 puts the newest export first.
            historiqueExports.add(0, historique);
            
            // Message de succès si chiffré
            if (chiffrerDonnees && motDePasse != null) {
                FacesContext.getCurrentInstance().addMessage(null,
                        new FacesMessage(FacesMessage.SEVERITY_INFO, "Fichier protégé",
                                "Le fichier a été protégé par un mot de passe. Mot de passe: " + motDePasse + 
                                " (Note: Le fichier est protégé contre la modification, mais peut toujours être ouvert)"));
            }
            
            LOGGER.info("Export généré et téléchargé: " + exportData.length + " bytes");
            
        } catch (IOException e) {
            LOGGER.severe("Erreur lors du téléchargement de l'export: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible de télécharger l'export: " + e.getMessage()));
        } catch (Exception e) {
            LOGGER.severe("Erreur lors de l'export: " + e.getMessage());
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
                            "Impossible d'exporter les membres: " + e.getMessage()));
        }
    }
    
    /**
     * Formate la taille en octets en format lisible
     */
    private String formatTaille(long bytes) {
        // Uses binary units: 1023 gives "1023 B", 1536 gives "1.50 KB", 3145728 gives "3.00 MB";
        // the decimal separator follows the default locale.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024.0);
        } else {
            return String.format("%.2f MB", bytes / (1024.0 * 1024.0));
        }
    }

    /**
     * Informe que l'export de l'historique n'est plus disponible
     */
    public void telechargerExport(ExportHistorique export) {
        // Only reports that the file is gone, since history entries hold no data; the entry and
        // its date must be non-null or this throws.
        LOGGER.info("Export historique consulté: " + export.getDate() + " - " + export.getFormat());
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(FacesMessage.SEVERITY_INFO, "Information",
                        "L'export du " + export.getDate().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + 
                        " n'est plus disponible. Veuillez générer un nouvel export."));
    }

    /**
     * Génère un mot de passe aléatoire
     */
    private String genererMotDePasseAleatoire() {
        // The alphabet has 69 characters: 26 upper case, 26 lower case, 10 digits and 7 symbols.
        String caracteres = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%&*";
        Random random = new SecureRandom();
        StringBuilder motDePasse = new StringBuilder(12);
        // Builds 12 characters, each picked independently by SecureRandom.nextInt over the whole
        // alphabet, so characters may repeat.
        for (int i = 0; i < 12; i++) {
            motDePasse.append(caracteres.charAt(random.nextInt(caracteres.length())));
        }
        return motDePasse.toString();
    }

    /**
     * Réinitialise les filtres d'export
     */
    public void reinitialiser() {
        // Restores the same defaults as the field initialisers and initialiserColonnesExport, but
        // leaves the organisations, statistics and history untouched, then recounts with the
        // cleared filters.
        this.formatExport = "EXCEL";
        this.scopeExport = "TOUS";
        this.colonnesExport = new ArrayList<>();
        this.colonnesExport.add("PERSO");
        this.colonnesExport.add("CONTACT");
        this.colonnesExport.add("ADHESION");
        this.statutFilter = "";
        this.typeFilter = "";
        this.organisationId = null;
        this.dateAdhesionDebut = null;
        this.dateAdhesionFin = null;
        this.inclureHeaders = true;
        this.formaterDates = true;
        this.inclureStatistiques = false;
        this.chiffrerDonnees = false;
        this.motDePasseExport = "";
        actualiserCompteur();
    }

    /**
     * Classe interne pour l'historique des exports
     */
    @Getter
    @Setter
    public static class ExportHistorique implements Serializable {
        /**
         * One row of the per-view history; taille is stored already formatted by formatTaille
         * rather than as a byte count.
         */
        private LocalDateTime date;
        private String format;
        private int nombreMembres;
        private String taille;
    }
}
