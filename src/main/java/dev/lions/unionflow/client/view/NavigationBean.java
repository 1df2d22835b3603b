package dev.lions.unionflow.client.view;

import jakarta.enterprise.context.RequestScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Bean JSF pour la navigation
 */
@Named("navigationBean")
@RequestScoped
public class NavigationBean implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = Logger.getLogger(NavigationBean.class.getName());

  @Inject private UserSession userSession;

  /** Redirige vers le dashboard ou la page de connexion selon l'authentification */
  public void checkAuthentication() throws IOException {
    FacesContext context = FacesContext.getCurrentInstance();

    // Both branches redirect immediately, so nothing after this method should write to the
    // response.
    if (isUserAuthenticated()) {
      // Utilisateur connecté - rediriger vers dashboard
      String dashboardUrl = getDashboardUrlForUserType();
      context
          .getExternalContext()
          .redirect(context.getExternalContext().getRequestContextPath() + dashboardUrl);
    } else {
      // Utilisateur non connecté - rediriger vers login
      context.getExternalContext().redirect(context.getExternalContext().getRequestContextPath() + "/");
    }
  }

  /** Redirige vers la page de connexion */
  public String redirectToLogin() {
    // Leading slash plus faces-redirect makes the browser load the sign-in page as a new request.
    return "/index?faces-redirect=true";
  }

  /** Redirige vers le dashboard approprié selon le type de compte */
  public String goToDashboard() {
    if (!isUserAuthenticated()) {
      return redirectToLogin();
    }

    String dashboardUrl = getDashboardUrlForUserType();
    // The dashboard paths end in .xhtml; JSF navigation accepts the suffix alongside the redirect
    // flag.
    return dashboardUrl + "?faces-redirect=true";
  }

  /** Alias pour goToDashboard */
  public String redirectToDashboard() {
    return goToDashboard();
  }

  /** Redirige vers le profil utilisateur */
  public String goToProfile() {
    if (!isUserAuthenticated()) {
      return redirectToLogin();
    }

    return "/pages/secure/profile?faces-redirect=true";
  }

  /** Redirige vers les paramètres */
  public String goToSettings() {
    if (!isUserAuthenticated()) {
      return redirectToLogin();
    }

    // Rediriger selon le type de compte
    if (userSession.isSuperAdmin()) {
      return "/pages/super-admin/configuration/systeme?faces-redirect=true";
    } else if (userSession.isAdmin()) {
      return "/pages/admin/parametres?faces-redirect=true";
    } else {
      return "/pages/membre/parametres?faces-redirect=true";
    }
  }

  /** Vérifie si l'utilisateur est authentifié */
  private boolean isUserAuthenticated() {
    // A missing session counts as not authenticated rather than failing.
    return userSession != null && userSession.isAuthenticated();
  }

  /** Retourne l'URL du dashboard selon le type de compte */
  private String getDashboardUrlForUserType() {
    // No session or no account type falls back to the generic secure dashboard.
    if (userSession == null || userSession.getTypeCompte() == null) {
      return "/pages/secure/dashboard.xhtml";
    }

    // Matching is exact and case-sensitive; any other value is logged and gets the generic
    // dashboard.
    switch (userSession.getTypeCompte()) {
      case "SUPER_ADMIN":
        return "/pages/super-admin/dashboard.xhtml";
      case "ADMIN_ENTITE":
        return "/pages/admin/dashboard.xhtml";
      case "MEMBRE":
        return "/pages/membre/dashboard.xhtml";
      default:
        LOGGER.warning("Type de compte non reconnu: " + userSession.getTypeCompte());
        return "/pages/secure/dashboard.xhtml";
    }
  }

  /** Vérifie si l'utilisateur a accès aux pages Super Admin */
  public boolean canAccessSuperAdminPages() {
    return isUserAuthenticated() && userSession.isSuperAdmin();
  }

  /** Vérifie si l'utilisateur a accès aux pages Admin */
  public boolean canAccessAdminPages() {
    return isUserAuthenticated() && userSession.isAdmin();
  }

  /** Vérifie si l'utilisateur a accès aux pages Membre */
  public boolean canAccessMemberPages() {
    return isUserAuthenticated() && userSession.isMembre();
  }

  /** Retourne le titre de la page actuelle */
  public String getCurrentPageTitle() {
    FacesContext context = FacesContext.getCurrentInstance();
    String viewId = context.getViewRoot().getViewId();

    // Checks run in order on substrings of the view id, so a path holding both "dashboard" and
    // "membres" is titled as a dashboard.
    if (viewId.contains("dashboard")) {
      return "Tableau de Bord";
    } else if (viewId.contains("membres")) {
      return "Gestion des Membres";
    } else if (viewId.contains("entites")) {
      return "Gestion des Entités";
    } else if (viewId.contains("configuration")) {
      return "Configuration";
    } else if (viewId.contains("rapports")) {
      return "Rapports et Statistiques";
    } else {
      return "UnionFlow";
    }
  }
}
