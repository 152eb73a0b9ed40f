#!/usr/bin/env bash
# Checks the web stand-in (src/WebStub.java, which stands in for the app's web service): starts it
# on a loopback port, requests each endpoint as the app does (signed like ApiUrls.signParams), and
# stops it again. Usage: stubs/web/check.sh [port]   (needs java 17, curl, openssl)
set -u
cd "$(dirname "$0")"
PORT=${1:-18089}
B=http://127.0.0.1:$PORT/
Q='?os=1&v=9&c=1&a=com.miracletek.game&ta=com.miracletek.game'
KEY=$(sed -n 's/^sign\.key=//p' data/settings.properties)
OUT=$(mktemp)
java src/WebStub.java "$PORT" data >"$OUT" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null; rm -f "$OUT"' EXIT
for _ in $(seq 50); do grep -q "serving" "$OUT" && break; sleep 0.2; done
fails=0

# signed PATH QUERY [KEY]: the URL as ApiUrls builds it.
signed() {
  local ts s t
  ts=$(date +%s%3N)
  s="$2&s=$ts"
  t=$(printf '%s' "$s" | openssl dgst -sha256 -hmac "${3:-$KEY}$ts" -binary | base64 -w0)
  printf '%s%s%s&t=%s' "$B" "$1" "$s" "$t"
}
# expect WHAT WANTED GOT: GOT must contain WANTED.
expect() {
  if [[ "$3" == *"$2"* ]]; then echo "ok    $1"; else echo "FAIL  $1: wanted '$2', got '${3:0:200}'"; fails=$((fails + 1)); fi
}
get() { curl -s -w ' [%{http_code}]' "$@"; }

for f in splash.php blacklist.php normalizer.php version.php device.php res.php; do
  expect "game/$f" "[200]" "$(get "$(signed game/$f "$Q&w=1080&h=2400")")"
done
expect "splash image url on this base" "${B}files/splash-demo.png" "$(get "$(signed game/splash.php "$Q")")"
expect "device.php models" '"name": "Cooler"' "$(get "$(signed game/device.php "$Q&dev=0&try=0&w=1080&h=2400")")"
expect "firmware.php" '"devName":"Mouse"' "$(get "$(signed game/firmware.php "$Q&cutout=0&devName=Mouse&devRevName=a&devRevCode=1&devHwCode=1&verCode=1&devMode=0")")"
expect "firmware file" "[200]" "$(curl -s -o /dev/null -w ' [%{http_code}]' "${B}files/DEMO-MOUSE.v1.0.2.zip")"
expect "firmware file, ranged" "[206] bytes 0-0/446" "$(curl -s -o /dev/null -r 0-0 -w ' [%{http_code}] %header{content-range}' "${B}files/DEMO-MOUSE.v1.0.2.zip")"
expect "version input package" "[200]" "$(curl -s -o /dev/null -w ' [%{http_code}]' "${B}game/res/version/m/get.php?name=1.0&package_name=com.miracletek.game")"
expect "weapons.php zip" "PK" "$(curl -s "$(signed game/weapons.php "$Q&code=0&name=demo&w=1&h=1")" | head -c 2)"
expect "game/bind_device.php report" "ok [200]" "$(get "$(signed game/bind_device.php "$Q&address=x&name=y&uuid=u&action=s")")"
expect "log_cooler.php" "ok [200]" "$(get "$(signed game/log_cooler.php "$Q&ma=DEMO")")"
expect "faq popular" '"popular":true' "$(get "${B}faq/api.php?action=faqs&filter=popular&no_answer=1")"
expect "faq search" "share a key config" "$(get "${B}faq/api.php?action=search&q=share&no_answer=1")"

expect "bad signature refused" "[403]" "$(get "$(signed game/version.php "$Q" WRONG-KEY)")"
expect "unsigned request refused" "[403]" "$(get "${B}game/device.php$Q")"

SID=$(curl -s "$(signed game/member/session.php "$Q")")
C="Cookie: PHPSESSID=$SID"
expect "verify logged out" "failed" "$(get -H "$C" "${B}game/member/verify.php$Q")"
expect "send_sms" "ok" "$(get -H "$C" "${B}game/member/send_sms.php$Q&role=reg&mobile=13900000001")"
CODE=$(sed -n 's/.*mobile=13900000001 code=\([0-9]*\).*/\1/p' "$OUT" | tail -1)
REG="${B}game/member/reg_account.php$Q&mobile=13900000001&password=secret1&repeatPassword=secret1&reset=0"
expect "wrong SMS code refused" "mobile code error" "$(get -H "$C" "$REG&mobileCode=000000")"
expect "register" "ok" "$(get -H "$C" "$REG&mobileCode=$CODE")"
expect "login wrong password" "password error" "$(get -H "$C" "${B}game/member/login_account.php$Q&mobile=13900000001&password=nope123&mobileCode=")"
expect "login" "ok" "$(get -H "$C" "${B}game/member/login_account.php$Q&mobile=13900000001&password=secret1&mobileCode=")"
expect "verify: no assist time" '"total_assist":0' "$(get -H "$C" "${B}game/member/verify.php$Q")"
expect "assist_time refused" "logout" "$(get -H "$C" "${B}game/member/assist_time.php$Q&t=1000")"
expect "activation code refused" "invalid" "$(get -H "$C" "${B}game/member/activate_pc_game.php$Q&code=ABC")"
expect "bind" "ok" "$(get -H "$C" "${B}game/member/bind_device.php$Q&address=AA%3A01&name=DEMO-MOUSE")"
expect "bound device expired" '"bound_duration":60480' "$(get -H "$C" "${B}game/member/verify.php$Q")"
expect "unbind" "ok" "$(get -H "$C" "${B}game/member/unbind_device.php$Q&address=AA%3A01&name=DEMO-MOUSE")"
expect "unbind again" "not bound" "$(get -H "$C" "${B}game/member/unbind_device.php$Q&address=AA%3A01&name=DEMO-MOUSE")"

for t in intensity:i macro:m config:c; do
  KEY2=$(curl -s -H "$C" --data-binary "{\"name\":\"n-$t\",\"package\":\"com.example.shooter\"}" \
    "$(signed game/${t%:*}.php "$Q&p=com.example.shooter&share=1&one_time=0&private=0")")
  expect "${t%:*}.php upload gives a code" "md5" "$([[ $KEY2 =~ ^[0-9a-f]{32}$ ]] && echo md5 || echo "$KEY2")"
  expect "${t%:*}.php fetch by code" "[{\"name\":\"n-$t\"" "$(get "$(signed game/${t%:*}.php "$Q&share=1&key=$KEY2&one_time=0&private=0")")"
  expect "${t%:*}.php list" "\"key\":\"$KEY2\"" "$(get "$(signed game/${t%:*}.php "$Q&p=com.example.shooter&share=1&one_time=0&private=0")")"
done
expect "member config list" "\"_key\":\"$KEY2\"" "$(get -H "$C" "${B}game/member/verify.php$Q")"
expect "delete_config" "ok" "$(get -H "$C" "${B}game/member/delete_config.php$Q&key=$KEY2&type=c")"
expect "deleted config gone" "gone" "$(curl -s -H "$C" "${B}game/member/verify.php$Q" | grep -q "$KEY2" && echo kept || echo gone)"

echo "$fails failed"
[ "$fails" = 0 ]
