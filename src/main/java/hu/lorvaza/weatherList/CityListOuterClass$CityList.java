package hu.lorvaza.weatherList;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;

public final class CityListOuterClass$CityList extends GeneratedMessageLite<CityListOuterClass$CityList, CityListOuterClass$CityList.Builder> implements MessageLiteOrBuilder {
	private Internal.ProtobufList<CityOuterClass$City> city_ = emptyProtobufList();

	private CityListOuterClass$CityList() {
	}

	public int getCityCount() {
		return this.city_.size();
	}

	public CityOuterClass$City getCity(int index) {
		return this.city_.get(index);
	}

	public List<CityOuterClass$City> getCityList() {
		return this.city_;
	}

	public List<? extends CityOrBuilder> getCityOrBuilderList() {
		return this.city_;
	}

	public CityOrBuilder getCityOrBuilder(int index) {
		CityOrBuilder cityOrBuilder = (CityOrBuilder) this.city_.get(index);

		return cityOrBuilder;
	}

	private void ensureCityIsMutable() {
		Internal.ProtobufList cityList = this.city_;

		if (!cityList.isModifiable()) {
			this.city_ = GeneratedMessageLite.mutableCopy(cityList);
		}

	}

	private void setCity(int index, CityOuterClass$City value) {
		Objects.requireNonNull(value);
		this.ensureCityIsMutable();
		this.city_.set(index, value);
	}

	private void addCity(CityOuterClass$City value) {
		Objects.requireNonNull(value);
		this.ensureCityIsMutable();
		this.city_.add(value);
	}

	private void addCity(int index, CityOuterClass$City value) {
		Objects.requireNonNull(value);
		this.ensureCityIsMutable();
		this.city_.add(index, value);
	}

	private void addAllCity(Iterable<? extends CityOuterClass$City> values) {
		this.ensureCityIsMutable();
		com.google.protobuf.AbstractMessageLite.addAll(values, this.city_);
	}

	private void clearCity() {
		this.city_ = emptyProtobufList();
	}

	private void removeCity(int index) {
		this.ensureCityIsMutable();
		this.city_.remove(index);
	}

	public static CityListOuterClass$CityList parseFrom(ByteBuffer data)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data);
	}

	public static CityListOuterClass$CityList parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static CityListOuterClass$CityList parseFrom(com.google.protobuf.ByteString data)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data);
	}

	public static CityListOuterClass$CityList parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static CityListOuterClass$CityList parseFrom(byte[] data)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data);
	}

	public static CityListOuterClass$CityList parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, data, extensionRegistry);
	}

	public static CityListOuterClass$CityList parseFrom(InputStream input)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input);
	}

	public static CityListOuterClass$CityList parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static CityListOuterClass$CityList parseFrom(CodedInputStream input)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input);
	}

	public static CityListOuterClass$CityList parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) GeneratedMessageLite.parseFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static CityListOuterClass$CityList parseDelimitedFrom(InputStream input)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) parseDelimitedFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input);
	}

	public static CityListOuterClass$CityList parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException {
		return (CityListOuterClass$CityList) parseDelimitedFrom(CityListOuterClass$CityList.DEFAULT_INSTANCE, input, extensionRegistry);
	}

	public static Builder newBuilder() {
		return (Builder) DEFAULT_INSTANCE.createBuilder();
	}

	public static Builder newBuilder(CityListOuterClass$CityList prototype) {
		return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
	}

	@Override
	public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
		switch (method) {
			case NEW_MUTABLE_INSTANCE:
				return new CityListOuterClass$CityList();
			case NEW_BUILDER:
				return new Builder();
			case BUILD_MESSAGE_INFO:
				Object[] objects = new Object[]{"city_", CityOuterClass$City.class};

				return GeneratedMessageLite.newMessageInfo(CityListOuterClass$CityList.DEFAULT_INSTANCE, "\0\u0001\0\0\u0001\u0001\u0001\0\u0001\0\u0001\u001b", objects);
			case GET_DEFAULT_INSTANCE:
				return CityListOuterClass$CityList.DEFAULT_INSTANCE;
			case GET_PARSER:
				Parser<CityListOuterClass$CityList> parser = CityListOuterClass$CityList.PARSER;

				if (parser == null) {
					synchronized (CityListOuterClass$CityList.class) {
						parser = CityListOuterClass$CityList.PARSER;
						if (parser == null) {

							GeneratedMessageLite.DefaultInstanceBasedParser<CityListOuterClass$CityList> defaultParser = new GeneratedMessageLite.DefaultInstanceBasedParser<CityListOuterClass$CityList>(CityListOuterClass$CityList.DEFAULT_INSTANCE);

							CityListOuterClass$CityList.PARSER = defaultParser;
							parser = defaultParser;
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

	static {
		CityListOuterClass$CityList defaultInstance = new CityListOuterClass$CityList();

		DEFAULT_INSTANCE = defaultInstance;
		GeneratedMessageLite.registerDefaultInstance(CityListOuterClass$CityList.class, defaultInstance);
	}

	public static final class Builder extends GeneratedMessageLite.Builder<CityListOuterClass$CityList, Builder> implements MessageLiteOrBuilder {
		public Builder() {
			super(CityListOuterClass$CityList.DEFAULT_INSTANCE);
		}
	}

	public static final int CITY_FIELD_NUMBER = 1;
	private static final CityListOuterClass$CityList DEFAULT_INSTANCE;
	private static volatile Parser<CityListOuterClass$CityList> PARSER;

	public static CityListOuterClass$CityList getDefaultInstance() {
		return CityListOuterClass$CityList.DEFAULT_INSTANCE;
	}

	public static Parser<CityListOuterClass$CityList> parser() {
		return CityListOuterClass$CityList.DEFAULT_INSTANCE.getParserForType();
	}
}
