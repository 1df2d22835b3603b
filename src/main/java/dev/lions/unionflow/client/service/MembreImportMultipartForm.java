/*
 * Describes the multipart body of a member import request. Each public field annotated with
 * RestForm becomes one form part, and the file bytes are sent as an octet stream.
 */
package dev.lions.unionflow.client.service;

import jakarta.ws.rs.core.MediaType;
import java.util.UUID;
import org.jboss.resteasy.reactive.PartType;
import org.jboss.resteasy.reactive.RestForm;

/**
 * Formulaire multipart pour l'importation de membres
 */
public class MembreImportMultipartForm {

  @RestForm
  @PartType(MediaType.APPLICATION_OCTET_STREAM)
  public byte[] file;

  @RestForm
  public String fileName;

  @RestForm
  public UUID organisationId;

  @RestForm
  public String typeMembreDefaut;

  @RestForm
  public boolean mettreAJourExistants;

  @RestForm
  public boolean ignorerErreurs;
}
