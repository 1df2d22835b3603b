package dev.lions.unionflow.client.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.regex.Pattern;

/**
 * Validateur pour les numéros de téléphone Gère les formats CEDEAO
 * Accepte les formats : - +225XXXXXXXX (Côte d'Ivoire)
 * - et autres pays CEDEAO
 */
public class PhoneNumberValidator implements ConstraintValidator<ValidPhoneNumber, String> {

  // Patterns pour différents pays CEDEAO
  private static final Pattern[] PHONE_PATTERNS = { Pattern.compile("^(\\+225|225)?[0-9]{8}$"), // Côte d'Ivoire
      Pattern.compile("^(\\+221|221)?[0-9]{9}$"), // Sénégal
      Pattern.compile("^(\\+226|226)?[0-9]{8}$"), // Burkina Faso
      Pattern.compile("^(\\+223|223)?[0-9]{8}$"), // Mali
      Pattern.compile("^(\\+228|228)?[0-9]{8}$"), // Togo
      Pattern.compile("^(\\+229|229)?[0-9]{8}$"), // Bénin
      Pattern.compile("^(\\+233|233)?[0-9]{9}$"), // Ghana
      Pattern.compile("^(\\+234|234)?[0-9]{10}$"), // Nigeria
      Pattern.compile("^[0-9]{8,15}$") // Format générique (backup)
  };

  @Override
  public void initialize(ValidPhoneNumber constraintAnnotation) {
    // Aucune initialisation nécessaire
  }

  @Override
  public boolean isValid(String phone, ConstraintValidatorContext context) {
    // Blank input counts as valid here; requiring a value is left to other constraints.
    if (phone == null || phone.trim().isEmpty()) {
      return true; // @Nullable ou @NotBlank gère cette validation
    }

    // Nettoyer le numéro (supprimer espaces, tirets, parenthèses, points)
    String cleanPhone = phone.replaceAll("[\\s\\-\\(\\)\\.]", "");

    // Tester contre tous les patterns
    for (Pattern pattern : PHONE_PATTERNS) {
      if (pattern.matcher(cleanPhone).matches()) {
        return true;
      }
    }

    return false;
  }
}
