package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.MembreDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API de gestion des membres.
 *
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/membres")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface MembreService {

  /**
   * Liste tous les membres.
   */
  @GET
  List<MembreDTO> listerTous();

  /**
   * Trouve un membre par son ID.
   */
  @GET
  @Path("/{id}")
  MembreDTO obtenirParId(@PathParam("id") UUID id);

  /**
   * Trouve un membre par son numéro de membre.
   */
  @GET
  @Path("/numero/{numeroMembre}")
  MembreDTO obtenirParNumero(@PathParam("numeroMembre") String numeroMembre);

  /**
   * Recherche des membres avec filtres et pagination.
   */
  @GET
  @Path("/search")
  List<MembreDTO> rechercher(
      @QueryParam("nom") String nom,
      @QueryParam("prenom") String prenom,
      @QueryParam("email") String email,
      @QueryParam("telephone") String telephone,
      @QueryParam("statut") String statut,
      @QueryParam("associationId") UUID associationId,
      @QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size);

  /**
   * Liste les membres d'une association spécifique.
   */
  @GET
  @Path("/association/{associationId}")
  List<MembreDTO> listerParAssociation(@PathParam("associationId") UUID associationId);

  /**
   * Liste les membres actifs.
   */
  @GET
  @Path("/actifs")
  List<MembreDTO> listerActifs();

  /**
   * Liste les membres inactifs.
   */
  @GET
  @Path("/inactifs")
  List<MembreDTO> listerInactifs();

  /**
   * Crée un nouveau membre.
   */
  @POST
  MembreDTO creer(MembreDTO membre);

  /**
   * Met à jour un membre existant.
   */
  @PUT
  @Path("/{id}")
  MembreDTO modifier(@PathParam("id") UUID id, MembreDTO membre);

  /**
   * Supprime un membre.
   */
  @DELETE
  @Path("/{id}")
  void supprimer(@PathParam("id") UUID id);

  /**
   * Active un membre.
   */
  @PUT
  @Path("/{id}/activer")
  MembreDTO activer(@PathParam("id") UUID id);

  /**
   * Désactive un membre.
   */
  @PUT
  @Path("/{id}/desactiver")
  MembreDTO desactiver(@PathParam("id") UUID id);

  /**
   * Suspend un membre.
   */
  @PUT
  @Path("/{id}/suspendre")
  MembreDTO suspendre(@PathParam("id") UUID id);

  /**
   * Radie un membre.
   */
  @PUT
  @Path("/{id}/radier")
  MembreDTO radier(@PathParam("id") UUID id);

  /**
   * Récupère les statistiques des membres.
   */
  @GET
  @Path("/statistiques")
  StatistiquesMembreDTO obtenirStatistiques();

  // ========================================
  // FONCTIONNALITÉS D'EXPORT EXCEL
  // ========================================

  /**
   * Exporte les membres vers un fichier Excel, CSV, PDF ou JSON.
   * 
   * @param format Le format d'export (EXCEL, CSV, PDF, JSON)
   * @param associationId L'ID de l'association (optionnel)
   * @param statut Le statut des membres à exporter (optionnel)
   * @param type Le type d'organisation (optionnel)
   * @param dateAdhesionDebut Date de début d'adhésion (optionnel)
   * @param dateAdhesionFin Date de fin d'adhésion (optionnel)
   * @param colonnes Liste des colonnes à inclure
   * @param inclureHeaders Inclure les en-têtes
   * @param formaterDates Formater les dates
   * @param inclureStatistiques Inclure les statistiques
   * @param motDePasse Mot de passe pour la protection (optionnel, envoyé en en-tête, pas dans l'URL)
   * @return Fichier exporté en bytes
   */
  @GET
  @Path("/export")
  @Produces({
      "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // Excel
      "text/csv", // CSV
      "application/pdf", // PDF
      "application/json" // JSON
  })
  byte[] exporterExcel(
      @QueryParam("format") @DefaultValue("EXCEL") String format,
      @QueryParam("associationId") UUID associationId,
      @QueryParam("statut") String statut,
      @QueryParam("type") String type,
      @QueryParam("dateAdhesionDebut") String dateAdhesionDebut,
      @QueryParam("dateAdhesionFin") String dateAdhesionFin,
      @QueryParam("colonnes") List<String> colonnes,
      @QueryParam("inclureHeaders") @DefaultValue("true") boolean inclureHeaders,
      @QueryParam("formaterDates") @DefaultValue("true") boolean formaterDates,
      @QueryParam("inclureStatistiques") @DefaultValue("false") boolean inclureStatistiques,
      @HeaderParam("motDePasse") String motDePasse);

  /**
   * Compte le nombre de membres qui seraient exportés selon les critères.
   * 
   * @param associationId L'ID de l'association (optionnel)
   * @param statut Le statut des membres (optionnel)
   * @param type Le type d'organisation (optionnel)
   * @param dateAdhesionDebut Date de début (optionnel)
   * @param dateAdhesionFin Date de fin (optionnel)
   * @return Nombre de membres qui seraient exportés
   */
  @GET
  @Path("/export/count")
  @Produces(MediaType.APPLICATION_JSON)
  Long compterMembresPourExport(
      @QueryParam("associationId") UUID associationId,
      @QueryParam("statut") String statut,
      @QueryParam("type") String type,
      @QueryParam("dateAdhesionDebut") String dateAdhesionDebut,
      @QueryParam("dateAdhesionFin") String dateAdhesionFin);

  // ========================================
  // FONCTIONNALITÉS D'IMPORTATION DE DONNÉES
  // ========================================

  /**
   * Importe des membres depuis un fichier.
   * 
   * @param formulaire Le formulaire multipart contenant le fichier et les options d'import
   * @return Le résultat de l'importation
   */
  @POST
  @Path("/import")
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  ResultatImportDTO importerDonnees(MembreImportMultipartForm formulaire);

  /**
   * Télécharge un modèle Excel pour l'importation de membres.
   * 
   * @return Le fichier modèle Excel en bytes
   */
  @GET
  @Path("/import/modele")
  @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
  byte[] telechargerModeleImport();

  // ========================================
  // FONCTIONNALITÉS D'AUTOCOMPLÉTION
  // ========================================

  /**
   * Recherche des villes pour l'autocomplétion.
   * 
   * @param query Terme de recherche
   * @return Liste des villes correspondantes
   */
  @GET
  @Path("/autocomplete/villes")
  List<String> obtenirVilles(@QueryParam("query") String query);

  /**
   * Recherche des professions pour l'autocomplétion.
   * 
   * @param query Terme de recherche
   * @return Liste des professions correspondantes
   */
  @GET
  @Path("/autocomplete/professions")
  List<String> obtenirProfessions(@QueryParam("query") String query);

  // ========================================
  // EXPORT DE SÉLECTION
  // ========================================

  /**
   * Exporte une sélection spécifique de membres.
   * 
   * @param membreIds Liste des IDs des membres à exporter
   * @param format Le format d'export (EXCEL, CSV, etc.)
   * @return Fichier exporté en bytes
   */
  @POST
  @Path("/export/selection")
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
  byte[] exporterSelection(List<UUID> membreIds, @QueryParam("format") @DefaultValue("EXCEL") String format);

  // ========================================
  // DTOs STATISTIQUES
  // ========================================

  /**
   * DTO pour les statistiques des membres.
   */
  class StatistiquesMembreDTO {
    /**
     * Fields are public and boxed, so any counter the server omits stays null rather than zero;
     * callers must null-check before arithmetic.
     */
    public Long totalMembres;
    public Long membresActifs;
    public Long membresInactifs;
    public Long membresSuspendus;
    public Long membresRadies;
    public Long nouveauxMembres30Jours;
    /**
     * Rates are doubles with no scale fixed here; whether they are fractions or percentages
     * depends on the server.
     */
    public Double tauxActivite;
    public Double tauxCroissance;

    // Getters et Setters
    public Long getTotalMembres() {
      return totalMembres;
    }

    public void setTotalMembres(Long totalMembres) {
      this.totalMembres = totalMembres;
    }

    public Long getMembresActifs() {
      return membresActifs;
    }

    public void setMembresActifs(Long membresActifs) {
      this.membresActifs = membresActifs;
    }

    public Long getMembresInactifs() {
      return membresInactifs;
    }

    public void setMembresInactifs(Long membresInactifs) {
      this.membresInactifs = membresInactifs;
    }

    public Long getMembresSuspendus() {
      return membresSuspendus;
    }

    public void setMembresSuspendus(Long membresSuspendus) {
      this.membresSuspendus = membresSuspendus;
    }

    public Long getMembresRadies() {
      return membresRadies;
    }

    public void setMembresRadies(Long membresRadies) {
      this.membresRadies = membresRadies;
    }

    public Long getNouveauxMembres30Jours() {
      return nouveauxMembres30Jours;
    }

    public void setNouveauxMembres30Jours(Long nouveauxMembres30Jours) {
      this.nouveauxMembres30Jours = nouveauxMembres30Jours;
    }

    public Double getTauxActivite() {
      return tauxActivite;
    }

    public void setTauxActivite(Double tauxActivite) {
      this.tauxActivite = tauxActivite;
    }

    public Double getTauxCroissance() {
      return tauxCroissance;
    }

    public void setTauxCroissance(Double tauxCroissance) {
      this.tauxCroissance = tauxCroissance;
    }
  }

  // ========================================
  // DTOs D'IMPORTATION
  // ========================================

  /**
   * DTO pour le résultat d'importation de membres.
   */
  class ResultatImportDTO {
    /**
     * Row counts are boxed and may be null when absent from the response.
     */
    public Integer totalLignes;
    public Integer lignesTraitees;
    public Integer lignesErreur;
    /**
     * Either list may be null rather than empty if the server leaves it out.
     */
    public List<String> erreurs;
    public List<MembreDTO> membresImportes;

    // Getters et Setters
    public Integer getTotalLignes() {
      return totalLignes;
    }

    public void setTotalLignes(Integer totalLignes) {
      this.totalLignes = totalLignes;
    }

    public Integer getLignesTraitees() {
      return lignesTraitees;
    }

    public void setLignesTraitees(Integer lignesTraitees) {
      this.lignesTraitees = lignesTraitees;
    }

    public Integer getLignesErreur() {
      return lignesErreur;
    }

    public void setLignesErreur(Integer lignesErreur) {
      this.lignesErreur = lignesErreur;
    }

    public List<String> getErreurs() {
      return erreurs;
    }

    public void setErreurs(List<String> erreurs) {
      this.erreurs = erreurs;
    }

    public List<MembreDTO> getMembresImportes() {
      return membresImportes;
    }

    public void setMembresImportes(List<MembreDTO> membresImportes) {
      this.membresImportes = membresImportes;
    }
  }
}
