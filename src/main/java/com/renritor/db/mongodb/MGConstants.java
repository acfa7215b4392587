package com.renritor.db.mongodb;

import com.mongodb.MongoCredential;

import java.util.List;

/**
 * Constants of the MongoDB connections.
 */
public final class MGConstants {

    /**
     * Authentication mechanisms offered for MongoDB. The first entry means no authentication.
     */
    public static final List<String> SUPPORTED_AUTH_MECHANISMS = List.of(
        "NONE",
        MongoCredential.SCRAM_SHA_1_MECHANISM,
        MongoCredential.SCRAM_SHA_256_MECHANISM,
        MongoCredential.MONGODB_CR_MECHANISM,
        MongoCredential.PLAIN_MECHANISM,
        MongoCredential.GSSAPI_MECHANISM,
        MongoCredential.MONGODB_X509_MECHANISM);

    /**
     * Authentication mechanisms that FerretDB supports. The first entry means no authentication.
     */
    public static final List<String> SUPPORTED_FERRETDB_AUTH_MECHANISMS = List.of(
        "NONE",
        MongoCredential.SCRAM_SHA_256_MECHANISM,
        MongoCredential.PLAIN_MECHANISM);

    private MGConstants() {
    }
}
