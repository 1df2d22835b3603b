/*
 * Tests the organisation list, creation, edit, status changes, detail page and organisation type
 * administration as a SUPER_ADMIN, with both REST clients mocked. donnees builds three
 * organisations with fixed UUIDs, two active and one suspended. It also makes the statistics call
 * throw, so counters come from the list unless a test replaces that stub. The type client offers
 * two active types and one inactive type. The compteurs helper checks the counter line, and row
 * indexes in button ids follow the order of the mocked list.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.dto.TypeOrganisationClientDTO;
import dev.lions.unionflow.client.service.AssociationService;
import dev.lions.unionflow.client.service.RestClientExceptionMapper;
import dev.lions.unionflow.client.service.TypeOrganisationClientService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.NotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;

/** Organisations (liste, filtres, création, édition, statuts, détail) et types d'organisation. */
@QuarkusTest
@TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
class OrganisationsTest {

  /**
   * Reused both to open the page and to check redirect targets.
   */
  static final String LISTE = "/pages/secure/organisation/liste.xhtml";

  @InjectMock @RestClient AssociationService associationService;

  @InjectMock @RestClient TypeOrganisationClientService typeService;

  /**
   * Rebuilt before each test, so changes made through the page in one test do not reach the next.
   */
  AssociationDTO jeunes;
  AssociationDTO mutuelle;
  AssociationDTO syndicat;

  /**
   * Pads n to twelve digits as the last UUID group: id(11) gives
   * 00000000-0000-0000-0000-000000000011.
   */
  static UUID id(int n) {
    return UUID.fromString(String.format("00000000-0000-0000-0000-%012d", n));
  }

  /**
   * Sets only the fields the pages and filters read: id, name, status, type and region.
   */
  static AssociationDTO org(int n, String nom, String statut, String type, String region) {
    AssociationDTO o = new AssociationDTO();
    o.setId(id(n));
    o.setNom(nom);
    o.setStatut(statut);
    o.setTypeAssociation(type);
    o.setRegion(region);
    return o;
  }

  /**
   * The label is derived from the code, for example "Libellé MUTUELLE".
   */
  static TypeOrganisationClientDTO type(int n, String code, boolean actif) {
    TypeOrganisationClientDTO t = new TypeOrganisationClientDTO();
    t.setId(id(n));
    t.setCode(code);
    t.setLibelle("Libellé " + code);
    t.setActif(actif);
    return t;
  }

  @BeforeEach
  void donnees() {
    jeunes = org(10, "Jeunes Entrepreneurs", "ACTIVE", "ASSOCIATION", "Dakar");
    mutuelle = org(11, "Mutuelle de Thiès", "ACTIVE", "MUTUELLE", "Thiès");
    syndicat = org(12, "Syndicat de Dakar", "SUSPENDUE", "SYNDICAT", "Dakar");
    // Stubbed only for page 0 of size 1000. Each call returns a new mutable list holding the same
    // three objects.
    Mockito.when(associationService.listerToutes(0, 1000))
        .thenAnswer(i -> new ArrayList<>(List.of(jeunes, mutuelle, syndicat)));
    // The default failure makes the page count from the list: 3 in total, 2 ACTIVE and 1
    // SUSPENDUE.
    Mockito.when(associationService.obtenirStatistiques()).thenThrow(new RuntimeException("indisponible"));
    // ONG is inactive, which lets the creation test check that only active types are offered.
    Mockito.when(typeService.list(true))
        .thenReturn(new ArrayList<>(List.of(type(31, "ASSOCIATION", true), type(33, "MUTUELLE", true), type(35, "ONG", false))));
  }

  static void compteurs(String html, int total, int actives, int inactives) {
    // Collapsing whitespace lets counters split across HTML lines still match the one-line
    // expected text with its dashes.
    String texte = html.replaceAll("\\s+", " ");
    Assertions.assertTrue(texte.contains("Total : " + total + " — Actives : " + actives + " — Inactives : " + inactives), texte);
  }

  @Test
  void listeAvecLesCompteursDeLApiEtRecharger() {
    AssociationService.StatistiquesAssociationDTO stats = new AssociationService.StatistiquesAssociationDTO();
    stats.setTotalAssociations(7L);
    stats.setAssociationsActives(5L);
    stats.setAssociationsInactives(2L);
    // doReturn replaces the throwing stub without calling it. when(...) would invoke
    // obtenirStatistiques and throw.
    Mockito.doReturn(stats).when(associationService).obtenirStatistiques();
    PageJsf page = new PageJsf(LISTE);
    compteurs(page.html(), 7, 5, 2);
    // The list links each organisation to its detail page by id.
    Assertions.assertTrue(page.html().contains("?id=" + id(11)), "lien vers le détail");
    page.envoyer("orgs", "orgs:recharger");
    // One call at page load and one from the reload button.
    Mockito.verify(associationService, Mockito.times(2)).listerToutes(0, 1000);
  }

  @Test
  void sansStatistiquesLesCompteursViennentDeLaListeEtUn401EstSignale() {
    compteurs(new PageJsf(LISTE).html(), 3, 2, 1);
    // doThrow for the same reason. A 401 gets its own message while the counters still come from
    // the list.
    Mockito.doThrow(new RestClientExceptionMapper.UnauthorizedException("401"))
        .when(associationService).obtenirStatistiques();
    String html = new PageJsf(LISTE).html();
    compteurs(html, 3, 2, 1);
    Assertions.assertTrue(html.contains("Statistiques indisponibles (non autorisé)"));
  }

  @Test
  void filtrerParTexteStatutTypeEtRegionPuisReinitialiser() {
    PageJsf page = new PageJsf(LISTE);
    // ACTIVE and Dakar together leave only the first organisation.
    page.envoyer("orgs", "orgs:filtrer", "orgs:filtreStatut_input", "ACTIVE", "orgs:filtreRegion", "Dakar");
    Assertions.assertTrue(page.html().contains("Jeunes Entrepreneurs"));
    Assertions.assertFalse(page.html().contains("Mutuelle de Thiès") || page.html().contains("Syndicat de Dakar"));
    // Empty strings clear the status and region filters set by the previous submit.
    page.envoyer("orgs", "orgs:filtrer", "orgs:recherche_hinput", "MUTUELLE", "orgs:filtreStatut_input", "", "orgs:filtreRegion", "");
    Assertions.assertTrue(page.html().contains("Mutuelle de Thiès"));
    Assertions.assertFalse(page.html().contains("Jeunes Entrepreneurs"));
    page.envoyer("orgs", "orgs:filtrer", "orgs:recherche_hinput", "", "orgs:filtreType_input", "ASSOCIATION");
    Assertions.assertTrue(page.html().contains("Jeunes Entrepreneurs"));
    Assertions.assertFalse(page.html().contains("Mutuelle de Thiès"));
    page.envoyer("orgs", "orgs:reinitialiser");
    Assertions.assertTrue(page.html().contains("Jeunes Entrepreneurs") && page.html().contains("Mutuelle de Thiès"));
  }

  @Test
  void creerUneOrganisationAvecUnTypeActifEtNomVideRefuseParLApi() {
    PageJsf page = new PageJsf(LISTE);
    page.envoyer("orgs", "orgs:nouvelle");
    Assertions.assertTrue(page.html().contains("value=\"MUTUELLE\""));
    Assertions.assertFalse(page.html().contains("value=\"ONG\""), "un type inactif n'est pas proposé");
    // Consecutive stubbing: the first creation fails with 400 and the second returns the new
    // organisation.
    Mockito.when(associationService.creer(ArgumentMatchers.any())).thenThrow(new BadRequestException())
        .thenReturn(org(20, "Tontine de Louga", "ACTIVE", "MUTUELLE", "Louga"));
    // The empty name is sent to the API, whose refusal is shown with the "organisation: " prefix.
    // times(2) below confirms both attempts reached creer.
    page.envoyer("orgs", "orgs:creer", "orgs:nom", "", "orgs:type_input", "MUTUELLE");
    Assertions.assertTrue(page.html().contains("organisation: HTTP 400 Bad Request"));
    page.envoyer("orgs", "orgs:creer", "orgs:nom", "Tontine de Louga", "orgs:type_input", "MUTUELLE", "orgs:region", "Louga");
    ArgumentCaptor<AssociationDTO> envoyee = ArgumentCaptor.forClass(AssociationDTO.class);
    Mockito.verify(associationService, Mockito.times(2)).creer(envoyee.capture());
    Assertions.assertEquals("Tontine de Louga", envoyee.getValue().getNom());
    Assertions.assertEquals("MUTUELLE", envoyee.getValue().getTypeAssociation());
    // The status was not in the form, so the page sets ACTIVE itself.
    Assertions.assertEquals("ACTIVE", envoyee.getValue().getStatut());
    Assertions.assertTrue(page.html().contains("créée avec succès") && page.html().contains("Tontine de Louga"));
    // The mocked list still holds three entries, so the count of 4 (3 active, 1 suspended) shows
    // the page adds the created organisation locally.
    compteurs(page.html(), 4, 3, 1);
  }

  @Test
  void modifierChangerLeStatutEtSupprimer() {
    PageJsf page = new PageJsf(LISTE);
    page.envoyer("orgs", "orgs:table:0:modifier");
    // Stubbed after opening the edit form, since only saving calls modifier. The answer echoes the
    // sent DTO.
    Mockito.when(associationService.modifier(ArgumentMatchers.eq(id(10)), ArgumentMatchers.any()))
        .thenAnswer(i -> i.getArgument(1));
    page.envoyer("orgs", "orgs:enregistrer", "orgs:nomEdit", "Jeunes Entrepreneurs de Rufisque");
    Mockito.verify(associationService).modifier(ArgumentMatchers.eq(id(10)), ArgumentMatchers.any());
    Assertions.assertTrue(page.html().contains("Jeunes Entrepreneurs de Rufisque"));

    // Row 0 is the first active organisation, so deactivating it suspends id 10 and moves the
    // counts to 1 active and 2 inactive.
    page.envoyer("orgs", "orgs:table:0:desactiver");
    Mockito.verify(associationService).suspendre(id(10));
    compteurs(page.html(), 3, 1, 2);
    // Row 2 is the suspended organisation, so activating it brings the counts back to 2 and 1.
    page.envoyer("orgs", "orgs:table:2:activer");
    Mockito.verify(associationService).activer(id(12));
    compteurs(page.html(), 3, 2, 1);
    // Toggling the active row 1 suspends it.
    page.envoyer("orgs", "orgs:table:1:basculer");
    Mockito.verify(associationService).suspendre(id(11));
    compteurs(page.html(), 3, 1, 2);

    // Deletion removes the row locally, leaving 2 organisations.
    page.envoyer("orgs", "orgs:table:0:supprimer");
    Mockito.verify(associationService).supprimer(id(10));
    Assertions.assertFalse(page.html().contains("Jeunes Entrepreneurs"));
    compteurs(page.html(), 2, 1, 1);
  }

  @Test
  void autocompletionParNom() {
    // The autocomplete searches by name with page 0 and size 100.
    Mockito.when(associationService.rechercher("mutu", null, null, null, null, 0, 100)).thenReturn(List.of(mutuelle));
    String reponse = new PageJsf(LISTE).ajax("orgs", "orgs:recherche", "query", "orgs:recherche_query", "mutu");
    Assertions.assertTrue(reponse.contains("Mutuelle de Thiès"), reponse);
  }

  @Test
  void detailDUneOrganisationEtIdentifiantsInvalides() {
    Mockito.when(associationService.obtenirParId(id(11))).thenReturn(mutuelle);
    PageJsf page = new PageJsf("/pages/secure/organisation/detail.xhtml?id=" + id(11));
    Assertions.assertTrue(page.html().contains("Mutuelle de Thiès") && page.html().contains("Type : MUTUELLE"));
    page.envoyer("detail", "detail:retour");
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith(LISTE));

    // An API error, a non-UUID id and a missing id each give a different message on the detail
    // page.
    Mockito.when(associationService.obtenirParId(id(99))).thenThrow(new NotFoundException());
    Assertions.assertTrue(new PageJsf("/pages/secure/organisation/detail.xhtml?id=" + id(99)).html()
        .contains("Impossible de charger les détails"));
    Assertions.assertTrue(new PageJsf("/pages/secure/organisation/detail.xhtml?id=abc").html().contains("Identifiant invalide."));
    Assertions.assertTrue(new PageJsf("/pages/secure/organisation/detail.xhtml").html().contains("Aucun identifiant fourni."));
  }

  @Test
  void typesListerCreerModifierDesactiver() {
    // The administration page lists with false, so the inactive ONG appears with "Non".
    Mockito.when(typeService.list(false))
        .thenReturn(new ArrayList<>(List.of(type(31, "ASSOCIATION", true), type(35, "ONG", false))));
    PageJsf page = new PageJsf("/pages/super-admin/types-organisations.xhtml");
    Assertions.assertTrue(page.html().contains("ONG") && page.html().contains(">Non<"), "le type inactif est listé");
    // Sets an id on the sent DTO as a saved copy from the server would have.
    Mockito.when(typeService.create(ArgumentMatchers.any())).thenAnswer(i -> {
      TypeOrganisationClientDTO t = i.getArgument(0);
      t.setId(id(36));
      return t;
    });
    page.envoyer("types", "types:enregistrer", "types:code", "TONTINE", "types:libelle", "Tontine");
    ArgumentCaptor<TypeOrganisationClientDTO> cree = ArgumentCaptor.forClass(TypeOrganisationClientDTO.class);
    Mockito.verify(typeService).create(cree.capture());
    Assertions.assertEquals("TONTINE", cree.getValue().getCode());
    // The form has no active field, so the page creates the type as active.
    Assertions.assertEquals(Boolean.TRUE, cree.getValue().getActif());
    Assertions.assertTrue(page.html().contains("Tontine"));

    page.envoyer("types", "types:table:0:modifier");
    // Row 0 is the ASSOCIATION type, so saving updates id 31.
    Mockito.when(typeService.update(ArgumentMatchers.eq(id(31)), ArgumentMatchers.any())).thenAnswer(i -> i.getArgument(1));
    page.envoyer("types", "types:enregistrer", "types:code", "ASSOCIATION", "types:libelle", "Association loi 1901");
    Mockito.verify(typeService).update(ArgumentMatchers.eq(id(31)), ArgumentMatchers.any());
    Assertions.assertTrue(page.html().contains("Association loi 1901"));

    page.envoyer("types", "types:table:0:desactiver");
    Mockito.verify(typeService).disable(id(31));
    // Disabling a type removes the disable button from its row.
    Assertions.assertFalse(page.html().contains("types:table:0:desactiver"), "le type désactivé n'a plus le bouton");
  }
}
