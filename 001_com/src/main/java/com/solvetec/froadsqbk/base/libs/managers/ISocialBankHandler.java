package com.solvetec.froadsqbk.base.libs.managers;

/**
 * A handler that the host registers with SocialBankOperationManager under an operation key.
 */
public interface ISocialBankHandler {
}
