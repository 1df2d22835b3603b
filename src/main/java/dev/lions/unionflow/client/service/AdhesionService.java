package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.AdhesionDTO;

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

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Client REST pour la gestion des adhésions.
 * Service distant consommant l'API d'adhésions.
 * 
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/adhesions")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface AdhesionService {
    
    // ==================== CRUD DE BASE ====================
    
    /**
     * Liste toutes les adhésions avec pagination
     */
    @GET
    List<AdhesionDTO> listerToutes(@QueryParam("page") @DefaultValue("0") int page,
                                   @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Récupère une adhésion par son ID
     */
    @GET
    @Path("/{id}")
    AdhesionDTO obtenirParId(@PathParam("id") UUID id);
    
    /**
     * Récupère une adhésion par son numéro de référence
     */
    @GET
    @Path("/reference/{numeroReference}")
    AdhesionDTO obtenirParReference(@PathParam("numeroReference") String numeroReference);
    
    /**
     * Crée une nouvelle adhésion
     */
    @POST
    AdhesionDTO creer(AdhesionDTO adhesion);
    
    /**
     * Met à jour une adhésion
     */
    @PUT
    @Path("/{id}")
    AdhesionDTO modifier(@PathParam("id") UUID id, AdhesionDTO adhesion);
    
    /**
     * Supprime une adhésion
     */
    @DELETE
    @Path("/{id}")
    void supprimer(@PathParam("id") UUID id);
    
    // ==================== WORKFLOW D'ADHÉSION ====================
    
    /**
     * Approuve une adhésion
     */
    @POST
    @Path("/{id}/approuver")
    AdhesionDTO approuver(@PathParam("id") UUID id,
                         @QueryParam("approuvePar") String approuvePar);
    
    /**
     * Rejette une adhésion
     */
    @POST
    @Path("/{id}/rejeter")
    AdhesionDTO rejeter(@PathParam("id") UUID id,
                       @QueryParam("motifRejet") String motifRejet);
    
    /**
     * Enregistre un paiement
     */
    @POST
    @Path("/{id}/paiement")
    AdhesionDTO enregistrerPaiement(@PathParam("id") UUID id,
                                    @QueryParam("montantPaye") BigDecimal montantPaye,
                                    @QueryParam("methodePaiement") String methodePaiement,
                                    @QueryParam("referencePaiement") String referencePaiement);
    
    // ==================== RECHERCHES SPÉCIALISÉES ====================
    
    /**
     * Liste les adhésions d'un membre
     */
    @GET
    @Path("/membre/{membreId}")
    List<AdhesionDTO> obtenirParMembre(@PathParam("membreId") UUID membreId,
                                      @QueryParam("page") @DefaultValue("0") int page,
                                      @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les adhésions d'une organisation
     */
    @GET
    @Path("/organisation/{organisationId}")
    List<AdhesionDTO> obtenirParOrganisation(@PathParam("organisationId") UUID organisationId,
                                            @QueryParam("page") @DefaultValue("0") int page,
                                            @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les adhésions par statut
     */
    @GET
    @Path("/statut/{statut}")
    List<AdhesionDTO> obtenirParStatut(@PathParam("statut") String statut,
                                      @QueryParam("page") @DefaultValue("0") int page,
                                      @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les adhésions en attente
     */
    @GET
    @Path("/en-attente")
    List<AdhesionDTO> obtenirEnAttente(@QueryParam("page") @DefaultValue("0") int page,
                                      @QueryParam("size") @DefaultValue("20") int size);
    
    // ==================== STATISTIQUES ====================
    
    /**
     * Calcule les statistiques d'adhésions
     */
    @GET
    @Path("/stats")
    Map<String, Object> obtenirStatistiques();
}
