/*
 * Wraps the JSF exception handler so that view-expired errors are consumed and turned into a
 * redirect to the application root, with the expired view id stored in the session under
 * "redirectURL". handle walks the queue of unhandled exception events and acts only on
 * ViewExpiredException entries. Each of those entries is removed from the queue whatever happens
 * during its handling. The remaining events are then passed on to the wrapped handler.
 */
package dev.lions.unionflow.client.exception;

import jakarta.faces.FacesException;
import jakarta.faces.application.ViewExpiredException;
import jakarta.faces.context.ExceptionHandler;
import jakarta.faces.context.ExceptionHandlerWrapper;
import jakarta.faces.context.FacesContext;
import jakarta.faces.event.ExceptionQueuedEvent;
import jakarta.faces.event.ExceptionQueuedEventContext;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handler d'exception personnalisé pour gérer les ViewExpiredException. Mémorise la vue expirée
 * dans la session et redirige vers la racine de l'application
 */
public class ViewExpiredExceptionHandler extends ExceptionHandlerWrapper {

  private static final Logger LOG =
      Logger.getLogger(ViewExpiredExceptionHandler.class.getName());

  /**
   * Next handler in the chain; it receives every queued event that this class does not remove.
   */
  private ExceptionHandler wrapped;

  public ViewExpiredExceptionHandler(ExceptionHandler wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public ExceptionHandler getWrapped() {
    return this.wrapped;
  }

  @Override
  public void handle() throws FacesException {
    // An explicit iterator is used so that entries can be removed during the walk without a
    // ConcurrentModificationException.
    Iterator<ExceptionQueuedEvent> iterator = getUnhandledExceptionQueuedEvents().iterator();

    while (iterator.hasNext()) {
      ExceptionQueuedEvent event = iterator.next();
      ExceptionQueuedEventContext context = (ExceptionQueuedEventContext) event.getSource();

      Throwable throwable = context.getException();

      // Only a direct ViewExpiredException matches; one nested as the cause of another exception
      // stays in the queue for the delegate.
      if (throwable instanceof ViewExpiredException viewEx) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        try {
          LOG.log(
              Level.INFO, "ViewExpiredException interceptée pour la vue: {0}", viewEx.getViewId());

          // Without a context, nothing is stored or redirected, yet the finally block still
          // removes the event, so the exception is only logged.
          if (facesContext != null && facesContext.getExternalContext() != null) {
            // Stocker l'URL originale pour redirection après connexion
            String originalURL = viewEx.getViewId();
            try {
              // A failure here only logs a warning; the redirect below is still attempted.
              if (facesContext.getExternalContext().getSessionMap() != null) {
                facesContext
                    .getExternalContext()
                    .getSessionMap()
                    .put("redirectURL", originalURL);
              }
            } catch (Exception e) {
              // The doubled quote is needed because MessageFormat treats a single quote as an
              // escape; '' prints one apostrophe.
              LOG.log(
                  Level.WARNING, "Impossible de stocker l''URL de redirection: {0}", e.getMessage());
            }

            // Rediriger vers la page principale pour refaire l'authentification
            try {
              facesContext
                  .getExternalContext()
                  .redirect(facesContext.getExternalContext().getRequestContextPath() + "/");
              // Marks the response finished so JSF skips the remaining lifecycle phases and
              // renders nothing over the redirect.
              facesContext.responseComplete();
            } catch (Exception e) {
              LOG.log(Level.SEVERE, "Erreur lors de la redirection: {0}", e.getMessage());
              // En cas d'erreur dans la redirection, essayer une redirection simple
              try {
                // This fallback ignores the context path, so it lands on the server root rather
                // than the application root.
                facesContext.getExternalContext().redirect("/");
                facesContext.responseComplete();
              } catch (Exception fallbackException) {
                LOG.log(
                    Level.SEVERE,
                    "Impossible de rediriger vers la racine: {0}",
                    fallbackException.getMessage());
              }
            }
          }

        } catch (Exception e) {
          LOG.log(Level.SEVERE, "Erreur dans ViewExpiredExceptionHandler: {0}", e.getMessage());
        } finally {
          // Removing the event in finally marks it handled even if logging or the redirect throws,
          // so the wrapped handler never processes it again.
          iterator.remove();
        }
      }
    }

    // Laisser les autres exceptions être gérées normalement
    getWrapped().handle();
  }
}
