/*
 * Plugs a ViewExpiredExceptionHandler into the exception-handler chain. Each getExceptionHandler
 * call wraps the handler produced by the wrapped factory, so that handler sits beneath the new
 * one.
 */
package dev.lions.unionflow.client.exception;

import jakarta.faces.context.ExceptionHandler;
import jakarta.faces.context.ExceptionHandlerFactory;

/** Fabrique enregistrée dans faces-config.xml qui installe ViewExpiredExceptionHandler */
public class ViewExpiredExceptionHandlerFactory extends ExceptionHandlerFactory {

  public ViewExpiredExceptionHandlerFactory(ExceptionHandlerFactory wrapped) {
    super(wrapped);
  }

  @Override
  public ExceptionHandler getExceptionHandler() {
    return new ViewExpiredExceptionHandler(getWrapped().getExceptionHandler());
  }
}
