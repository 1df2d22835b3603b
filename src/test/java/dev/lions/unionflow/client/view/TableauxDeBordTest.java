/*
 * Opens the super-admin, entity-admin and member dashboards through PageJsf, each test under its
 * own role. Only the association REST client is mocked. It feeds the super-admin totals and
 * ranking, while the other two dashboards are checked against the content they render themselves.
 * Each test then clicks the dashboard's actions and checks the redirect Location, the list changes
 * or the form reset.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.service.AssociationService;

import io.quarkus.test.InjectMock;
import io.quarkus.test.junit.QuarkusTest;
import io.quarkus.test.security.TestSecurity;

import java.util.List;

import org.eclipse.microprofile.rest.client.inject.RestClient;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

/** Tableaux de bord des trois types de compte. */
@QuarkusTest
class TableauxDeBordTest {

  @InjectMock @RestClient AssociationService associationService;

  /**
   * Builds an active Dakar association through OrganisationsTest.org, then sets its member count,
   * which may be null.
   */
  static AssociationDTO org(int n, String nom, Integer membres) {
    AssociationDTO o = OrganisationsTest.org(n, nom, "ACTIVE", "ASSOCIATION", "Dakar");
    o.setNombreMembres(membres);
    return o;
  }

  @Test
  @TestSecurity(user = "superadmin", roles = "SUPER_ADMIN")
  void superAdminVoitLesEntitesCalculeesEtNavigue() {
    // Member counts 5, 12 and null must give 3 entities and 5 + 12 = 17 members, so a null count
    // adds nothing.
    Mockito.when(associationService.listerToutes(0, 1000))
        .thenReturn(List.of(org(10, "Petite Amicale", 5), org(11, "Grande Mutuelle", 12), org(12, "Nouvelle Tontine", null)));
    PageJsf page = new PageJsf("/pages/super-admin/dashboard.xhtml");
    Assertions.assertTrue(page.html().contains("Entités : 3") && page.html().contains("Membres : 17"), page.html());
    // The top list is sorted by member count, descending: Grande Mutuelle (12) before Petite
    // Amicale (5).
    Assertions.assertTrue(page.html().indexOf("Grande Mutuelle") < page.html().indexOf("Petite Amicale"), "top trié par membres");
    page.envoyer("sa", "sa:gererEntites");
    // Both the manage and create actions must lead to the organisation list.
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith("/pages/secure/organisation/liste.xhtml"));
    page.envoyer("sa", "sa:creerEntite");
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith("/pages/secure/organisation/liste.xhtml"));
    page.envoyer("sa", "sa:configurer");
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith("/pages/super-admin/configuration/systeme.xhtml"));
    page.envoyer("sa", "sa:touteActivite");
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith("/pages/super-admin/audit.xhtml"));
  }

  @Test
  @TestSecurity(user = "admin", roles = "ADMIN_ENTITE")
  void adminVoitLesDemandesCompleteUnMembreEtCreeUneDemande() {
    PageJsf page = new PageJsf("/pages/admin/dashboard.xhtml");
    Assertions.assertTrue(page.html().contains("En attente : 0") && page.html().contains("Aucune demande"));
    // The autocomplete answers the query "tra" with a suggestion for Paul Traoré.
    Assertions.assertTrue(page.ajax("demandes", "demandes:membre", "query", "demandes:membre_query", "tra").contains("Paul Traoré"));
    String aucune = page.ajax("demandes", "demandes:membre", "query", "demandes:membre_query", "xyz");
    // A query with no match must return no suggestion and no error element.
    Assertions.assertFalse(aucune.contains("Traoré") || aucune.contains("<error>"), aucune);
    page.envoyer("demandes", "demandes:creer", "demandes:objet", "Aide scolaire", "demandes:priorite_input", "URGENTE",
        "demandes:type_input", "ADHESION");
    // After creation, the form must be emptied and the priority reset to NORMALE, even though
    // URGENTE was submitted.
    Assertions.assertFalse(page.html().contains("Aide scolaire"), "formulaire remis à zéro");
    Assertions.assertTrue(page.html().contains("value=\"NORMALE\" selected"), "priorité par défaut");
  }

  @Test
  @TestSecurity(user = "membre", roles = "MEMBRE")
  void membreLitUneAlerteAnnuleUneInscriptionEtVaPayer() {
    PageJsf page = new PageJsf("/pages/membre/dashboard.xhtml");
    Assertions.assertTrue(page.html().contains("Jean Dupont") && page.html().contains("Votre cotisation mensuelle"));
    // Marking alert 0 as read removes it from the dashboard.
    page.envoyer("membre", "membre:alertes:0:lue");
    Assertions.assertFalse(page.html().contains("Votre cotisation mensuelle"));
    // Cancelling registration 0 shows "Annulé" and removes that row's cancel button.
    page.envoyer("membre", "membre:evenements:0:annuler");
    Assertions.assertTrue(page.html().contains("Annulé"));
    Assertions.assertFalse(page.html().contains("membre:evenements:0:annuler"), "plus d'annulation possible");
    page.envoyer("membre", "membre:payer");
    Assertions.assertTrue(page.reponse.getHeader("Location").endsWith("/pages/secure/cotisation/liste.xhtml"));
  }
}
