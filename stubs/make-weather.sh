#!/bin/sh
# Writes today's demo weather for the stand-in race: GRIB1 10 m U/V wind on a 1 degree grid
# (52N..47N, 7W..0), every 6 h from today 00 UTC to +48 h, varying in place and time:
# u = 2 + i/2 + h/8, v = -4 + j - h/12 (m/s; i, j count from the grid's north-west corner, h is the hour).
set -e
out=${1:-$(dirname "$0")/data/weather.grb}
rules=$(mktemp)
awk -v day="$(date -u +%Y%m%d)" 'BEGIN {
	printf "set centre=7; set table2Version=2; set indicatorOfTypeOfLevel=105; set level=10; set dataDate=%s; set dataTime=0;\n", day
	print "set Ni=8; set Nj=6; set iDirectionIncrementInDegrees=1; set jDirectionIncrementInDegrees=1; set bitsPerValue=16;"
	print "set latitudeOfFirstGridPointInDegrees=52; set longitudeOfFirstGridPointInDegrees=-7;"
	print "set latitudeOfLastGridPointInDegrees=47; set longitudeOfLastGridPointInDegrees=0;"
	for( h = 0 ; h <= 48 ; h += 6 ) for( p = 33 ; p <= 34 ; p++ )
	{
		printf "set indicatorOfParameter=%d; set step=%d; set values={", p, h
		for( j = 0 ; j < 6 ; j++ ) for( i = 0 ; i < 8 ; i++ )
			printf "%s%.4f", ( i || j ) ? "," : "", p == 33 ? 2 + i/2 + h/8 : -4 + j - h/12
		print "}; write;"
	}
}' > "$rules"
grib_filter -o "$out" "$rules" /usr/share/eccodes/samples/regular_ll_sfc_grib1.tmpl
rm -f "$rules" "$out".*
