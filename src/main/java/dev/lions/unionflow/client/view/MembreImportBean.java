/*
 * Backs a member-import page whose state lives for one view, so the chosen file, options and last
 * result carry across requests until reinitialiser clears them. On creation it builds the
 * organisation choice list by copying id, name and city from each association the association
 * service returns. handleFileUpload keeps the uploaded file, and importerMembres packs it with the
 * options into a multipart form, sends it to the member service and turns the returned counts and
 * error strings into a ResultatImport for display. telechargerModele writes a spreadsheet template
 * straight into the HTTP response.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.MembreService;
import dev.lions.unionflow.server.api.dto.organisation.OrganisationDTO;

import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.servlet.http.HttpServletResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.file.UploadedFile;

/**
 * Bean JSF pour l'import de membres.
 */
@Named("membreImportBean")
@ViewScoped
@Getter
@Setter
public class MembreImportBean implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(MembreImportBean.class.getName());

  @Inject
  @RestClient
  MembreService membreService;
  
  @Inject
  @RestClient
  AssociationService associationService;

  private UploadedFile fichierImport;
  private boolean mettreAJourExistants = false;
  private boolean ignorerErreurs = false;
  private UUID organisationId;
  private String typeMembreDefaut = "";
  private List<OrganisationDTO> organisationsDisponibles = new ArrayList<>();
  private ResultatImport resultatImport;

  @jakarta.annotation.PostConstruct
  public void init() {
    chargerOrganisations();
  }

  private void chargerOrganisations() {
    // The list is replaced before the call, so if the service throws it stays empty and the
    // failure is only logged, with no message shown to the user.
    this.organisationsDisponibles = new ArrayList<>();
    try {
      List<dev.lions.unionflow.client.dto.AssociationDTO> associations = 
          associationService.listerToutes(0, 1000);
      for (dev.lions.unionflow.client.dto.AssociationDTO assoc : associations) {
        OrganisationDTO org = new OrganisationDTO();
        org.setId(assoc.getId());
        org.setNom(assoc.getNom());
        org.setVille(assoc.getVille());
        this.organisationsDisponibles.add(org);
      }
      LOGGER.info("Chargement de " + this.organisationsDisponibles.size() + " organisations disponibles");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des organisations: " + e.getMessage());
    }
  }
  
  public void handleFileUpload(FileUploadEvent event) {
    this.fichierImport = event.getFile();
    // Le contenu est lu (et gardé) tant que le fichier temporaire de l'envoi existe encore
    if (this.fichierImport != null) this.fichierImport.getContent();
    LOGGER.info("Fichier sélectionné: " + (this.fichierImport != null ? this.fichierImport.getFileName() : "null"));
  }

  public void importerMembres() {
    // An import without a prior upload stops here with a warning, and nothing is sent to the
    // service.
    if (fichierImport == null || fichierImport.getFileName() == null || fichierImport.getFileName().isEmpty()) {
      FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_WARN,
          "Attention", "Veuillez sélectionner un fichier à importer"));
      return;
    }

    try {
      LOGGER.info("Import du fichier: " + this.fichierImport.getFileName());
      
      dev.lions.unionflow.client.service.MembreImportMultipartForm form = new dev.lions.unionflow.client.service.MembreImportMultipartForm();
      form.file = this.fichierImport.getContent();
      form.fileName = this.fichierImport.getFileName();
      form.organisationId = this.organisationId;
      // A null or empty default type falls back to "ACTIF", so the initial "" and the value after
      // reinitialiser both send "ACTIF".
      form.typeMembreDefaut = this.typeMembreDefaut != null && !this.typeMembreDefaut.isEmpty() ? this.typeMembreDefaut : "ACTIF";
      form.mettreAJourExistants = this.mettreAJourExistants;
      form.ignorerErreurs = this.ignorerErreurs;
      
      MembreService.ResultatImportDTO result = membreService.importerDonnees(form);
      
      // Convertir le ResultatImportDTO en ResultatImport pour l'affichage
      this.resultatImport = new ResultatImport();
      // Each count may come back null and is then shown as 0.
      this.resultatImport.setTotalTraite(result.getTotalLignes() != null ? result.getTotalLignes().intValue() : 0);
      this.resultatImport.setReussis(result.getLignesTraitees() != null ? result.getLignesTraitees().intValue() : 0);
      this.resultatImport.setEchecs(result.getLignesErreur() != null ? result.getLignesErreur().intValue() : 0);
      // The import result carries no skipped count, so it is always shown as 0.
      this.resultatImport.setIgnores(0);
      
      // Convertir les erreurs
      List<ErreurImport> erreursList = new ArrayList<>();
      if (result.getErreurs() != null) {
        for (int i = 0; i < result.getErreurs().size(); i++) {
          ErreurImport erreur = new ErreurImport();
          // The number is the 1-based position in the returned error list, not a row of the file:
          // the third message gets 3.
          erreur.setLigne(i + 1);
          erreur.setMessage(result.getErreurs().get(i));
          erreursList.add(erreur);
        }
      }
      this.resultatImport.setErreurs(erreursList);
      
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_INFO, "Succès",
              "Import terminé: " + this.resultatImport.getReussis() + " membres importés avec succès" +
              (this.resultatImport.getEchecs() > 0 ? ", " + this.resultatImport.getEchecs() + " erreurs" : "")));

      // Only a successful import clears the file, so after a failure the same upload can be
      // retried without selecting it again.
      fichierImport = null;

    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'import: " + e.getMessage());
      LOGGER.log(java.util.logging.Level.SEVERE, "Détails de l'erreur d'import", e);
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible d'importer le fichier: " + e.getMessage()));
    }
  }

  public void telechargerModele() {
    try {
      LOGGER.info("Téléchargement du modèle d'import");
      byte[] modele = membreService.telechargerModeleImport();

      FacesContext context = FacesContext.getCurrentInstance();
      HttpServletResponse response =
          (HttpServletResponse) context.getExternalContext().getResponse();

      // Clearing headers and any buffered output first keeps page content from being mixed into
      // the binary file.
      response.reset();
      response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
      response.setHeader("Content-Disposition", "attachment; filename=\"modele_import_membres.xlsx\"");
      // A null template throws here, and the exception is reported through the catch below as a
      // download error.
      response.setContentLength(modele.length);
      response.getOutputStream().write(modele);
      response.getOutputStream().flush();

      // Tells JSF to skip rendering the view, so no page markup is written after the spreadsheet
      // bytes.
      context.responseComplete();
      LOGGER.info("Modèle d'import téléchargé");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du téléchargement du modèle: " + e.getMessage());
      FacesContext.getCurrentInstance().addMessage(null,
          new FacesMessage(FacesMessage.SEVERITY_ERROR, "Erreur",
              "Impossible de télécharger le modèle: " + e.getMessage()));
    }
  }


  /**
   * Restores each form field to its initial value; the organisation list is left as loaded.
   */
  public void reinitialiser() {
    this.fichierImport = null;
    this.mettreAJourExistants = false;
    this.ignorerErreurs = false;
    this.organisationId = null;
    this.typeMembreDefaut = "";
    this.resultatImport = null;
  }

  /**
   * Display model filled by importerMembres and cleared by reinitialiser.
   */
  @Getter
  @Setter
  public static class ResultatImport implements Serializable {
    private int totalTraite;
    private int reussis;
    private int echecs;
    private int ignores;
    private List<ErreurImport> erreurs = new ArrayList<>();
  }

  @Getter
  @Setter
  public static class ErreurImport implements Serializable {
    private int ligne;
    private String message;
  }
}
