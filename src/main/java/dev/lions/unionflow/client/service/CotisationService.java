package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.CotisationDTO;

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

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Client REST pour la gestion des cotisations.
 * Service distant consommant l'API des cotisations.
 * 
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/cotisations")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface CotisationService {
    
    // ==================== CRUD DE BASE ====================
    
    /**
     * Liste toutes les cotisations avec pagination
     */
    @GET
    List<CotisationDTO> listerToutes(@QueryParam("page") @DefaultValue("0") int page,
                                    @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Récupère une cotisation par son ID
     */
    @GET
    @Path("/{id}")
    CotisationDTO obtenirParId(@PathParam("id") UUID id);
    
    /**
     * Récupère une cotisation par son numéro de référence
     */
    @GET
    @Path("/reference/{numeroReference}")
    CotisationDTO obtenirParReference(@PathParam("numeroReference") String numeroReference);
    
    /**
     * Crée une nouvelle cotisation
     */
    @POST
    CotisationDTO creer(CotisationDTO cotisation);
    
    /**
     * Met à jour une cotisation existante
     */
    @PUT
    @Path("/{id}")
    CotisationDTO modifier(@PathParam("id") UUID id, CotisationDTO cotisation);
    
    /**
     * Supprime une cotisation
     */
    @DELETE
    @Path("/{id}")
    void supprimer(@PathParam("id") UUID id);
    
    // ==================== RECHERCHES SPÉCIALISÉES ====================
    
    /**
     * Liste les cotisations d'un membre
     */
    @GET
    @Path("/membre/{membreId}")
    List<CotisationDTO> obtenirParMembre(@PathParam("membreId") UUID membreId,
                                        @QueryParam("page") @DefaultValue("0") int page,
                                        @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les cotisations par statut
     */
    @GET
    @Path("/statut/{statut}")
    List<CotisationDTO> obtenirParStatut(@PathParam("statut") String statut,
                                        @QueryParam("page") @DefaultValue("0") int page,
                                        @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Liste les cotisations en retard
     */
    @GET
    @Path("/en-retard")
    List<CotisationDTO> obtenirEnRetard(@QueryParam("page") @DefaultValue("0") int page,
                                       @QueryParam("size") @DefaultValue("20") int size);
    
    /**
     * Recherche avec filtres combinés
     */
    @GET
    @Path("/recherche")
    List<CotisationDTO> rechercher(@QueryParam("membreId") UUID membreId,
                                   @QueryParam("statut") String statut,
                                   @QueryParam("typeCotisation") String typeCotisation,
                                   @QueryParam("annee") Integer annee,
                                   @QueryParam("mois") Integer mois,
                                   @QueryParam("page") @DefaultValue("0") int page,
                                   @QueryParam("size") @DefaultValue("20") int size);
    
    // ==================== STATISTIQUES ====================
    
    /**
     * Calcule les statistiques des cotisations
     */
    @GET
    @Path("/stats")
    Map<String, Object> obtenirStatistiques();
    
    // ==================== RAPPELS ====================
    
    /**
     * Envoie des rappels de cotisations en retard en masse
     */
    @POST
    @Path("/rappels/groupes")
    @Consumes(MediaType.APPLICATION_JSON)
    Map<String, Integer> envoyerRappelsGroupes(List<UUID> membreIds);
}
