/*
 * Declares a MicroProfile REST client for organisation records under /api/organisations. The base
 * URL comes from the "unionflow-api" configuration key, and JSON is used in both directions. Each
 * method maps to one HTTP call: CRUD by UUID, filtered and paged searches, status changes, and
 * aggregate figures. The full listing defaults to pages of 1000, while the criteria search
 * defaults to 20, so callers relying on defaults get very different page sizes. Two nested classes
 * receive the statistics and performance payloads; they expose public fields alongside getters and
 * setters, so both routes read and write the same state.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.AssociationDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Client REST pour la gestion des associations.
 * Service distant consommant l'API de gestion des associations.
 * 
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/organisations")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface AssociationService {
    
    // ==================== CRUD DE BASE ====================
    
    /**
     * Liste toutes les associations avec pagination
     */
    @GET
    List<AssociationDTO> listerToutes(@QueryParam("page") @DefaultValue("0") int page,
                                      @QueryParam("size") @DefaultValue("1000") int size);
    
    /**
     * Récupère une association par son ID
     */
    @GET
    @Path("/{id}")
    AssociationDTO obtenirParId(@PathParam("id") UUID id);
    
    /**
     * Crée une nouvelle association
     */
    @POST
    AssociationDTO creer(AssociationDTO association);
    
    /**
     * Met à jour une association existante
     */
    @PUT
    @Path("/{id}")
    AssociationDTO modifier(@PathParam("id") UUID id, AssociationDTO association);
    
    /**
     * Supprime une association
     */
    @DELETE
    @Path("/{id}")
    void supprimer(@PathParam("id") UUID id);
    
    // ==================== RECHERCHE ET FILTRES ====================
    
    /**
     * Recherche des associations par critères
     */
    @GET
    @Path("/recherche")
    List<AssociationDTO> rechercher(@QueryParam("nom") String nom,
                                    @QueryParam("type") String type,
                                    @QueryParam("statut") String statut,
                                    @QueryParam("region") String region,
                                    @QueryParam("ville") String ville,
                                    @QueryParam("page") @DefaultValue("0") int page,
                                    @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les associations par type
     */
    @GET
    @Path("/type/{type}")
    List<AssociationDTO> listerParType(@PathParam("type") String type);
    
    /**
     * Liste les associations par région
     */
    @GET
    @Path("/region/{region}")
    List<AssociationDTO> listerParRegion(@PathParam("region") String region);
    
    // ==================== WORKFLOW ET ACTIONS ====================
    
    /**
     * Active une association
     */
    @POST
    @Path("/{id}/activer")
    AssociationDTO activer(@PathParam("id") UUID id);
    
    /**
     * Suspend une association
     */
    @POST
    @Path("/{id}/suspendre")
    AssociationDTO suspendre(@PathParam("id") UUID id);
    
    /**
     * Dissout une association
     */
    @PUT
    @Path("/{id}/dissoudre")
    AssociationDTO dissoudre(@PathParam("id") UUID id);
    
    // ==================== STATISTIQUES ====================
    
    /**
     * Obtient les statistiques globales des associations
     */
    @GET
    @Path("/statistiques")
    StatistiquesAssociationDTO obtenirStatistiques();
    
    /**
     * Obtient le nombre de membres d'une association
     */
    @GET
    @Path("/{id}/membres/count")
    Long compterMembres(@PathParam("id") UUID id);
    
    /**
     * Obtient les métriques de performance d'une association
     */
    @GET
    @Path("/{id}/performance")
    PerformanceAssociationDTO obtenirPerformance(@PathParam("id") UUID id);
    
    // ==================== DTOs INTERNES ====================
    
    /**
     * DTO pour les statistiques des associations
     */
    class StatistiquesAssociationDTO {
        /**
         * Counts are boxed Long values, so a field absent from the JSON stays null rather than 0,
         * and callers must check for null before unboxing.
         */
        public Long totalAssociations;
        public Long associationsActives;
        public Long associationsInactives;
        public Long associationsSuspendues;
        public Long associationsDissoutes;
        public Long nouvellesAssociations30Jours;
        /**
         * Ratio received as a Double that may be null; nothing in this class fixes whether it is a
         * fraction or a percentage.
         */
        public Double tauxActivite;
        /**
         * Maps a type name to its count; the keys are whatever strings the server sends, and the
         * map is null when absent.
         */
        public Map<String, Long> repartitionParType;
        /**
         * Same shape as the per-type map, keyed by region name instead.
         */
        public Map<String, Long> repartitionParRegion;
        
        // Getters et setters
        public Long getTotalAssociations() { return totalAssociations; }
        /**
         * Each accessor only reads or assigns its public field, so direct field access and getter
         * or setter access are interchangeable.
         */
        public void setTotalAssociations(Long totalAssociations) { this.totalAssociations = totalAssociations; }
        
        public Long getAssociationsActives() { return associationsActives; }
        public void setAssociationsActives(Long associationsActives) { this.associationsActives = associationsActives; }
        
        public Long getAssociationsInactives() { return associationsInactives; }
        public void setAssociationsInactives(Long associationsInactives) { this.associationsInactives = associationsInactives; }
        
        public Long getAssociationsSuspendues() { return associationsSuspendues; }
        public void setAssociationsSuspendues(Long associationsSuspendues) { this.associationsSuspendues = associationsSuspendues; }
        
        public Long getAssociationsDissoutes() { return associationsDissoutes; }
        public void setAssociationsDissoutes(Long associationsDissoutes) { this.associationsDissoutes = associationsDissoutes; }
        
        public Long getNouvellesAssociations30Jours() { return nouvellesAssociations30Jours; }
        public void setNouvellesAssociations30Jours(Long nouvellesAssociations30Jours) { this.nouvellesAssociations30Jours = nouvellesAssociations30Jours; }
        
        public Double getTauxActivite() { return tauxActivite; }
        public void setTauxActivite(Double tauxActivite) { this.tauxActivite = tauxActivite; }
        
        public Map<String, Long> getRepartitionParType() { return repartitionParType; }
        /**
         * Stores the caller's map reference without copying it, so later changes to that map show
         * through this object.
         */
        public void setRepartitionParType(Map<String, Long> repartitionParType) { this.repartitionParType = repartitionParType; }
        
        public Map<String, Long> getRepartitionParRegion() { return repartitionParRegion; }
        /**
         * Like the per-type setter, keeps the given map itself rather than a copy.
         */
        public void setRepartitionParRegion(Map<String, Long> repartitionParRegion) { this.repartitionParRegion = repartitionParRegion; }
    }
    
    /**
     * DTO pour les performances des associations
     */
    class PerformanceAssociationDTO {
        /**
         * Filled from the response body, independently of the UUID used in the request path;
         * nothing here compares the two.
         */
        public UUID associationId;
        public String nom;
        /**
         * Scores are nullable Integer values; this class enforces no range and no relation between
         * the global score and the three partial scores.
         */
        public Integer scoreGlobal;
        public Integer scoreMembres;
        public Integer scoreActivites;
        public Integer scoreFinances;
        /**
         * Free-form string; no set of allowed values is defined in this class.
         */
        public String tendance;
        /**
         * Local date-time with no zone or offset, so client and server must agree on which time
         * zone it refers to.
         */
        public LocalDateTime derniereMiseAJour;
        
        // Getters et setters
        public UUID getAssociationId() { return associationId; }
        public void setAssociationId(UUID associationId) { this.associationId = associationId; }
        
        public String getNom() { return nom; }
        public void setNom(String nom) { this.nom = nom; }
        
        public Integer getScoreGlobal() { return scoreGlobal; }
        public void setScoreGlobal(Integer scoreGlobal) { this.scoreGlobal = scoreGlobal; }
        
        public Integer getScoreMembres() { return scoreMembres; }
        public void setScoreMembres(Integer scoreMembres) { this.scoreMembres = scoreMembres; }
        
        public Integer getScoreActivites() { return scoreActivites; }
        public void setScoreActivites(Integer scoreActivites) { this.scoreActivites = scoreActivites; }
        
        public Integer getScoreFinances() { return scoreFinances; }
        public void setScoreFinances(Integer scoreFinances) { this.scoreFinances = scoreFinances; }
        
        public String getTendance() { return tendance; }
        public void setTendance(String tendance) { this.tendance = tendance; }
        
        /**
         * Returns the stored instance itself; LocalDateTime is immutable, so sharing it cannot let
         * callers alter this object's value.
         */
        public LocalDateTime getDerniereMiseAJour() { return derniereMiseAJour; }
        public void setDerniereMiseAJour(LocalDateTime derniereMiseAJour) { this.derniereMiseAJour = derniereMiseAJour; }
    }
}
