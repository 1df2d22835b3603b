package dev.lions.unionflow.client.navigation;

import jakarta.faces.application.ConfigurableNavigationHandler;
import jakarta.faces.application.ConfigurableNavigationHandlerWrapper;
import jakarta.faces.application.NavigationCase;
import jakarta.faces.application.NavigationHandler;
import jakarta.faces.context.FacesContext;

/**
 * Les règles de faces-config.xml ne reconnaissent pas un résultat suivi de paramètres
 * ("membreProfilPage?id=...&faces-redirect=true") : la partie avant "?" est cherchée dans les règles et
 * remplacée par la page cible, les paramètres sont gardés.
 */
public class ParametresNavigationHandler extends ConfigurableNavigationHandlerWrapper {

  public ParametresNavigationHandler(NavigationHandler wrapped) {
    // Throws ClassCastException at startup if the handler being wrapped is not a
    // ConfigurableNavigationHandler.
    super((ConfigurableNavigationHandler) wrapped);
  }

  @Override
  public void handleNavigation(FacesContext context, String fromAction, String outcome) {
    getWrapped().handleNavigation(context, fromAction, versPage(context, fromAction, outcome));
  }

  @Override
  public void handleNavigation(FacesContext context, String fromAction, String outcome, String toFlowDocumentId) {
    getWrapped().handleNavigation(context, fromAction, versPage(context, fromAction, outcome), toFlowDocumentId);
  }

  private String versPage(FacesContext context, String fromAction, String outcome) {
    // i > 0 requires text before "?". Outcomes without "?", or starting with "?", go through
    // unchanged.
    int i = outcome == null ? -1 : outcome.indexOf('?');
    NavigationCase cas = i > 0 ? getWrapped().getNavigationCase(context, fromAction, outcome.substring(0, i)) : null;
    // Example: "membreProfilPage?id=5&faces-redirect=true" with a rule pointing to
    // "/membre/profil.xhtml" gives "/membre/profil.xhtml?id=5&faces-redirect=true". With no
    // matching rule, the outcome is returned as is.
    return cas != null ? cas.getToViewId(context) + outcome.substring(i) : outcome;
  }
}
