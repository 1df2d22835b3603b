/*
 * Calls the member-number and phone validators directly, passing a null context, to pin which
 * values each one accepts.
 */
package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lions.unionflow.client.validation.MemberNumberValidator;
import dev.lions.unionflow.client.validation.PhoneNumberValidator;

import org.junit.jupiter.api.Test;

/** Règles des deux validateurs. */
class ReglesMembresTest {

  @Test
  void numeroDeMembreEtTelephone() {
    MemberNumberValidator numero = new MemberNumberValidator();
    assertTrue(numero.isValid("m2024001", null));
    assertFalse(numero.isValid("M24001", null));
    assertFalse(numero.isValid(" ", null));
    assertFalse(numero.isValid(null, null));
    PhoneNumberValidator telephone = new PhoneNumberValidator();
    assertTrue(telephone.isValid("+221 77 123 45 67", null));
    assertFalse(telephone.isValid("12-34", null));
    // Unlike the member number, which rejects null and blank input, the phone number is optional:
    // empty and null both pass.
    assertTrue(telephone.isValid("", null));
    assertTrue(telephone.isValid(null, null));
  }
}
