/*
 * Read access to a City message's fields, shared by the message and its builder. Each string field
 * also has a ByteString getter for its raw UTF-8 bytes. hasCoord tells a set coord from an unset
 * one, which protobuf reads as the default instance.
 */
package hu.lorvaza.weatherList;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CityOrBuilder extends MessageLiteOrBuilder {

    /**
     * <code>int32 id = 1;</code>
     */
    int getId();

    /**
     * <code>string name = 2;</code>
     */
    String getName();

    /**
     * <code>string name = 2;</code>
     */
    ByteString getNameBytes();

    /**
     * <code>string country = 3;</code>
     */
    String getCountry();

    /**
     * <code>string country = 3;</code>
     */
    ByteString getCountryBytes();

    /**
     * <code>Coord coord = 4;</code>
     */
    boolean hasCoord();

    /**
     * <code>Coord coord = 4;</code>
     */
    CoordOuterClass$Coord getCoord();
}
