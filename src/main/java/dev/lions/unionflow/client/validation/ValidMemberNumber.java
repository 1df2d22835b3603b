/*
 * Bean Validation constraint for fields and parameters, retained at runtime so it can be read
 * reflectively. MemberNumberValidator performs the check, and these three members are the
 * attributes Bean Validation requires.
 */
package dev.lions.unionflow.client.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Contrainte validée par MemberNumberValidator
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = MemberNumberValidator.class)
public @interface ValidMemberNumber {

  String message() default "Numéro de membre invalide";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
