/*
 * Runs Jakarta Bean Validation on any object, logs the object with its violations and returns
 * them, where an empty collection means no constraint failed. A static helper lets custom
 * constraint validators report their own message instead of the default one.
 */
package com.pelnoto.commons.validations;

import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Collection;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ObjectValidator {
    public <T> Collection<ConstraintViolation<T>> validate(@NonNull final T object) {
        final ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory();
        final Validator validator = validatorFactory.getValidator();
        final Collection<ConstraintViolation<T>> ret = validator.validate(object);
        log.info("Validated [{}]. Constraints violations discovered: [{}]", object, ret);

        return ret;
    }

    public static void setErrorMessage(final ConstraintValidatorContext constraintValidatorContext,
                                        final String message) {
        // The default violation must be disabled first, or the default message would be reported
        // alongside the custom one.
        constraintValidatorContext.disableDefaultConstraintViolation();
        constraintValidatorContext.buildConstraintViolationWithTemplate(message).addConstraintViolation();
    }
}
