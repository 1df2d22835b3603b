/*
 * Loads one association for a detail page from the "id" request parameter read when the bean is
 * created. The parameter is parsed as a UUID and the record is fetched through the association
 * service. A missing or malformed id, or a failed fetch, adds a global error message and leaves
 * organisation null. revenirAListe redirects to the organisation list page.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AssociationDTO;
import dev.lions.unionflow.client.service.AssociationService;

import jakarta.annotation.PostConstruct;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.faces.view.ViewScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

@Named("organisationDetailBean")
@ViewScoped
public class OrganisationDetailBean implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER =
      Logger.getLogger(OrganisationDetailBean.class.getName());

  @Inject
  @RestClient
  AssociationService associationService;

  private AssociationDTO organisation;
  private UUID organisationId;

  @PostConstruct
  public void init() {
    String idParam =
        FacesContext.getCurrentInstance()
            .getExternalContext()
            .getRequestParameterMap()
            .get("id");

    // A missing or whitespace-only id skips parsing, so organisationId stays null and
    // chargerOrganisation will do nothing.
    if (idParam == null || idParam.isBlank()) {
      ajouterMessageErreur("Organisation introuvable", "Aucun identifiant fourni.");
      return;
    }

    try {
      this.organisationId = UUID.fromString(idParam);
      chargerOrganisation();
    } catch (IllegalArgumentException e) {
      LOGGER.severe("ID d'organisation invalide: " + idParam);
      ajouterMessageErreur("Organisation introuvable", "Identifiant invalide.");
    }
  }

  public void chargerOrganisation() {
    if (this.organisationId == null) {
      return;
    }
    try {
      // If the call throws, the previous value is kept, which is null on the first load.
      this.organisation = associationService.obtenirParId(this.organisationId);
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement de l'organisation: " + e.getMessage());
      ajouterMessageErreur("Organisation introuvable", "Impossible de charger les détails de l'organisation.");
    }
  }

  public void revenirAListe() throws IOException {
    FacesContext.getCurrentInstance()
        .getExternalContext()
        .redirect(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath()
            + "/pages/secure/organisation/liste.xhtml");
  }

  private void ajouterMessageErreur(String resume, String detail) {
    // A null client id makes the message global rather than tied to a component.
    FacesContext.getCurrentInstance()
        .addMessage(
            null,
            new FacesMessage(FacesMessage.SEVERITY_ERROR, resume, detail));
  }

  public AssociationDTO getOrganisation() {
    return organisation;
  }
}
