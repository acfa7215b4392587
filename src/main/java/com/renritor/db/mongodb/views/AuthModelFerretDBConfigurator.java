/*
 * Reuses the MongoDB authentication configurator but offers the FerretDB mechanism list and falls
 * back to SCRAM-SHA-256 when no mechanism is stored.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGConstants;
import com.mongodb.MongoCredential;

import java.util.List;

public class AuthModelFerretDBConfigurator extends AuthModelMongoDBConfigurator {

    @Override
    protected List<String> getSupportedAuthMechanisms() {
        return MGConstants.SUPPORTED_FERRETDB_AUTH_MECHANISMS;
    }


    @Override
    protected String getDefaultAuthMechanism() {
        return MongoCredential.SCRAM_SHA_256_MECHANISM;
    }

}
