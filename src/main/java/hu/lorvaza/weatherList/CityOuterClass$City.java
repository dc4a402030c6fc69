package hu.lorvaza.weatherList;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class CityOuterClass$City extends GeneratedMessageLite<CityOuterClass$City, CityOuterClass$City.CityBuilder> implements CityOrBuilder {
    public static final int COORD_FIELD_NUMBER = 4;
    public static final int COUNTRY_FIELD_NUMBER = 3;
    private static final CityOuterClass$City DEFAULT_INSTANCE = new CityOuterClass$City();
    public static final int ID_FIELD_NUMBER = 1;
    public static final int NAME_FIELD_NUMBER = 2;
    private static volatile Parser<CityOuterClass$City> PARSER;
    private CoordOuterClass$Coord coord_;
    private int id_;
    private String name_ = "";
    private String country_ = "";

    static {
        GeneratedMessageLite.registerDefaultInstance(CityOuterClass$City.class, DEFAULT_INSTANCE);
    }

    private CityOuterClass$City() {
    }

    private void clearCoord() {
        this.coord_ = null;
    }

    private void clearCountry() {
        this.country_ = getDefaultInstance().getCountry();
    }

    private void clearId() {
        this.id_ = 0;
    }

    private void clearName() {
        this.name_ = getDefaultInstance().getName();
    }

    public static CityOuterClass$City getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private void mergeCoord(CoordOuterClass$Coord value) {
        value.getClass();
        CoordOuterClass$Coord current = this.coord_;
        if (current == null || current == CoordOuterClass$Coord.getDefaultInstance()) {
            this.coord_ = value;
        } else {
            this.coord_ = (CoordOuterClass$Coord) ((CoordOuterClass$Coord.CoordBuilder) CoordOuterClass$Coord.newBuilder(this.coord_).mergeFrom(value)).buildPartial();
        }
    }

    public static CityBuilder newBuilder() {
        return (CityBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CityOuterClass$City parseDelimitedFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static CityOuterClass$City parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
    }

    private void setCoord(CoordOuterClass$Coord value) {
        value.getClass();
        this.coord_ = value;
    }

    private void setCountry(String value) {
        value.getClass();
        this.country_ = value;
    }

    private void setCountryBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.country_ = value.toStringUtf8();
    }

    private void setId(int value) {
        this.id_ = value;
    }

    private void setName(String value) {
        value.getClass();
        this.name_ = value;
    }

    private void setNameBytes(ByteString value) {
        AbstractMessageLite.checkByteStringIsUtf8(value);
        this.name_ = value.toStringUtf8();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new CityOuterClass$City();
            case NEW_BUILDER:
                return new CityBuilder();
            case BUILD_MESSAGE_INFO:
                // Encoded field layout for the lite runtime, matched to the field names in order
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0004\u0002\u0208\u0003\u0208\u0004\t", new Object[]{"id_", "name_", "country_", "coord_"});
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<CityOuterClass$City> parser = PARSER;
                if (parser == null) {
                    synchronized (CityOuterClass$City.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public CoordOuterClass$Coord getCoord() {
        CoordOuterClass$Coord coord = this.coord_;
        return coord == null ? CoordOuterClass$Coord.getDefaultInstance() : coord;
    }

    public String getCountry() {
        return this.country_;
    }

    public ByteString getCountryBytes() {
        return ByteString.copyFromUtf8(this.country_);
    }

    public int getId() {
        return this.id_;
    }

    public String getName() {
        return this.name_;
    }

    public ByteString getNameBytes() {
        return ByteString.copyFromUtf8(this.name_);
    }

    public boolean hasCoord() {
        return this.coord_ != null;
    }

    public static final class CityBuilder extends GeneratedMessageLite.Builder<CityOuterClass$City, CityBuilder> implements CityOrBuilder {
        public CityBuilder() {
            super(CityOuterClass$City.DEFAULT_INSTANCE);
        }

        @Override
        public int getId() {
            return instance.getId();
        }

        @Override
        public String getName() {
            return instance.getName();
        }

        @Override
        public ByteString getNameBytes() {
            return instance.getNameBytes();
        }

        @Override
        public String getCountry() {
            return instance.getCountry();
        }

        @Override
        public ByteString getCountryBytes() {
            return instance.getCountryBytes();
        }

        @Override
        public boolean hasCoord() {
            return instance.hasCoord();
        }

        @Override
        public CoordOuterClass$Coord getCoord() {
            return instance.getCoord();
        }
    }

    public static CityBuilder newBuilder(CityOuterClass$City prototype) {
        return (CityBuilder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static CityOuterClass$City parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static CityOuterClass$City parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistry);
    }

    public static Parser<CityOuterClass$City> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static CityOuterClass$City parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CityOuterClass$City parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static CityOuterClass$City parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static CityOuterClass$City parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static CityOuterClass$City parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static CityOuterClass$City parseFrom(InputStream inputStream) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
    }

    public static CityOuterClass$City parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistry);
    }

    public static CityOuterClass$City parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }
}
