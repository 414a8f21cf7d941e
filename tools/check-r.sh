#!/usr/bin/env bash
# Checks that every R.<type>.<name> used in src/main/java (Java and Kotlin) is in the R that aapt
# generated (run `mvn generate-sources` first), and that each index constant in unnamed/ViewAttrs
# whose array is taken from R.styleable equals the index aapt gave that attr. Prints what is
# missing; exits 1 if anything is.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
app=com.solrerel.voice.wifiassistant
[ -f "$gen/${app//.//}/R.java" ] || { echo "no generated R: run mvn generate-sources" >&2; exit 1; }

# "package type name" for each field of one generated R.java.
fields() {
    awk -v pkg="$1" '/static final class [a-z]+ /{type=$5} \
        /public static final int(\[\])? [A-Za-z0-9_]+ *=/{n=$5; sub(/=.*/, "", n); print pkg, type, n}' \
        "$gen/${1//.//}/R.java"
}
# "package type name" for each use; a bare R is the app's (no source imports another R).
uses() {
    grep -rhoE --include='*.java' --include='*.kt' \
        '([a-z][a-z0-9_]*\.)*R\.(anim|animator|array|attr|bool|color|dimen|drawable|font|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|xml)\.[A-Za-z0-9_]+' src/main/java |
        grep -v '^android\.R\.' |
        sed -E "s/^R\./$app.R./; s/^(.*)\.R\.([a-z]+)\.(.*)$/\1 \2 \3/" | sort -u
}
have=$(for pkg in $(uses | cut -d' ' -f1 | sort -u); do
    if [ -f "$gen/${pkg//.//}/R.java" ]; then fields "$pkg"; fi; done | sort -u)
missing=$(comm -23 <(uses) <(echo "$have"))
[ -z "$missing" ] || { echo "R names used in src/main/java but not generated:"; echo "$missing"; }

# ViewAttrs: NAME_attr = N must match R.styleable.NAME_attr where NAME = R.styleable.NAME.
bad=""
attrs=src/main/java/unnamed/ViewAttrs.java
for arr in $(sed -nE 's/.*int\[\] ([A-Za-z]+) = R\.styleable\.\1;.*/\1/p' "$attrs"); do
    want=$(sed -nE "s/.*int (${arr}_[A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p" "$attrs" | sort)
    got=$(sed -nE "s/.*int (${arr}_[A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p" "$gen/${app//.//}/R.java" | sort)
    [ "$want" = "$got" ] || bad+="$arr: ViewAttrs and R.styleable differ:"$'\n'"$(diff <(echo "$want") <(echo "$got") || true)"$'\n'
done
[ -z "$bad" ] || printf '%s' "$bad"
[ -z "$missing$bad" ] && echo "check-r: all $(uses | wc -l) R names resolve; ViewAttrs matches R.styleable"
[ -z "$missing$bad" ]
