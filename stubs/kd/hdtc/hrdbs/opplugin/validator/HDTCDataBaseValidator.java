/*
 * Stand-in for the sibling library's validator base: its own validate adds nothing.
 */
package kd.hdtc.hrdbs.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HDTCDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
