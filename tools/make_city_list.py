#!/usr/bin/env python3
"""Writes src/main/res/raw/city_list: the city chooser's bundled city list, a protobuf CityList
message (hu.lorvaza.weatherList: CityList{repeated City city = 1}, City{int32 id = 1; string
name = 2; string country = 3; Coord coord = 4}, Coord{double lat = 1; double lon = 2}) in the
wire format those generated classes parse. Ids are OpenWeatherMap city ids."""
import struct, pathlib

CITIES = [
    (3054643, "Budapest", "HU", 47.4984, 19.0404), (721472, "Debrecen", "HU", 47.5316, 21.6273),
    (715429, "Szeged", "HU", 46.253, 20.1482), (3046526, "Pécs", "HU", 46.0833, 18.2333),
    (3052009, "Győr", "HU", 47.6833, 17.6351), (717582, "Miskolc", "HU", 48.1035, 20.7784),
    (2761369, "Vienna", "AT", 48.2085, 16.3721), (3060972, "Bratislava", "SK", 48.1482, 17.1067),
    (3067696, "Prague", "CZ", 50.088, 14.4208), (756135, "Warsaw", "PL", 52.2298, 21.0118),
    (2950159, "Berlin", "DE", 52.5244, 13.4105), (2867714, "Munich", "DE", 48.1374, 11.5755),
    (2643743, "London", "GB", 51.5085, -0.1257), (2988507, "Paris", "FR", 48.8534, 2.3488),
    (3117735, "Madrid", "ES", 40.4165, -3.7026), (3169070, "Rome", "IT", 41.8919, 12.5113),
    (2759794, "Amsterdam", "NL", 52.374, 4.8897), (2800866, "Brussels", "BE", 50.8505, 4.3488),
    (2661552, "Bern", "CH", 46.9481, 7.4474), (683506, "Bucharest", "RO", 44.4323, 26.1063),
    (3196359, "Ljubljana", "SI", 46.0511, 14.5051), (3186886, "Zagreb", "HR", 45.8144, 15.978),
    (792680, "Belgrade", "RS", 44.804, 20.4651), (264371, "Athens", "GR", 37.9838, 23.7278),
    (2673730, "Stockholm", "SE", 59.3326, 18.0649), (3143244, "Oslo", "NO", 59.9127, 10.7461),
    (2618425, "Copenhagen", "DK", 55.6759, 12.5655), (658225, "Helsinki", "FI", 60.1695, 24.9354),
    (5128581, "New York", "US", 40.7143, -74.006), (1850147, "Tokyo", "JP", 35.6895, 139.6917),
    (2147714, "Sydney", "AU", -33.8679, 151.2073),
]

def varint(n):
    out = bytearray()
    while True:
        b = n & 0x7F; n >>= 7
        out.append(b | (0x80 if n else 0))
        if not n: return bytes(out)

def field(num, wire, payload):
    return varint(num << 3 | wire) + payload

def length_delimited(num, data):
    return field(num, 2, varint(len(data)) + data)

def city(cid, name, country, lat, lon):
    coord = field(1, 1, struct.pack("<d", lat)) + field(2, 1, struct.pack("<d", lon))
    return (field(1, 0, varint(cid)) + length_delimited(2, name.encode("utf-8"))
            + length_delimited(3, country.encode("utf-8")) + length_delimited(4, coord))

out = pathlib.Path(__file__).resolve().parent.parent / "src/main/res/raw/city_list"
out.write_bytes(b"".join(length_delimited(1, city(*c)) for c in CITIES))
print(out, out.stat().st_size, "bytes,", len(CITIES), "cities")
