// Stand-in for the intranet pages (car configuration, app version, order extra parameters), the registry and
// portal pages of company registration and management, and the payment-card report service, which can't be had
// here. Seeded from stubs/data/http/pages.json; applications, drivers, cars, contact persons, extra parameters
// and terminal reports sent to it are kept and listed again.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;

import standin.HttpStandIn.Reply;

public class HttpPages {
    private final JsonObject data;
    private final JsonArray applications = new JsonArray();
    private final JsonObject extraParameters = new JsonObject();
    private final JsonObject terminals = new JsonObject();
    private final SecureRandom random = new SecureRandom();

    HttpPages(Path file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public synchronized JsonArray applications() {
        return applications.deepCopy();
    }

    /** The company of a master (management) code, with its contact, tokens, drivers, cars and bearers. */
    public synchronized JsonObject company(String master) {
        JsonObject company = master(master);
        return company == null ? null : company.deepCopy();
    }

    public synchronized JsonObject terminal(String carId) {
        return terminals.has(carId) ? terminals.getAsJsonObject(carId).deepCopy() : null;
    }

    synchronized Reply handle(String path, Map<String, String> query) {
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/paycardservice")) {
            return paycard(query);
        }
        if (path.startsWith("/ajax/")) {
            return intranet(page, query);
        }
        if (page.equals("hae_kuntatiedot.php")) {
            return Reply.json(data.get("municipalities"));
        }
        JsonArray sent = JsonParser.parseString(query.get("json")).getAsJsonArray();
        JsonObject first = sent.get(0).getAsJsonObject();
        if (page.equals("tallenna_hakemus.php")) {
            return apply(first);
        }
        JsonObject company = master(first.get("master").getAsString());
        if (company == null) {
            return Reply.error(404, "unknown master code");
        }
        switch (page) {
            case "hae_mastertiedot.php":
                JsonArray reply = new JsonArray();
                reply.add(company.get("contact"));
                reply.add(company.get("tokens"));
                return Reply.json(reply);
            case "hae_kuljettajat.php":
                return Reply.json(company.get("drivers"));
            case "hae_kalusto.php":
                JsonObject cars = new JsonObject();
                cars.add("kalusto", company.get("cars"));
                cars.add("tokens", company.get("bearers"));
                return Reply.json(cars);
            case "kasittele_kuljettaja.php":
                return saveDriver(company, first);
            case "kasittele_kalusto.php":
                return saveCar(company, first, sent.size() > 1 ? sent.get(1).getAsJsonObject() : new JsonObject());
            case "kasittele_yhteyshenkilo.php":
                for (String key : new String[]{"yh_etunimi", "yh_sukunimi", "yh_puhelin"}) {
                    company.getAsJsonObject("contact").add(key, first.get(key));
                }
                return Reply.json(company.get("contact"));
            default:
                return Reply.error(404, "no such page");
        }
    }

    /** Car configuration (the car's car_* settings joined with its company's) and the app version. */
    private Reply intranet(String page, Map<String, String> query) {
        switch (page) {
            case "getVersion.php":
                JsonArray version = new JsonArray();
                version.add(data.get("version"));
                return Reply.json(version);
            case "getCarConf.php":
                JsonArray conf = new JsonArray();
                for (JsonElement car : data.getAsJsonArray("cars")) {
                    if (car.getAsJsonObject().get("carId").getAsString().equals(query.get("carId"))) {
                        JsonObject row = new JsonObject();
                        for (JsonElement company : data.getAsJsonArray("companies")) {
                            if (company.getAsJsonObject().get("company_id").equals(car.getAsJsonObject().get("company_id"))) {
                                company.getAsJsonObject().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                            }
                        }
                        car.getAsJsonObject().entrySet().stream().filter(e -> e.getKey().startsWith("car_")).forEach(e -> row.add(e.getKey(), e.getValue()));
                        conf.add(row);
                    }
                }
                return Reply.json(conf);
            case "getOrderExtraPar.php":
                return Reply.json(extraParameters.has(query.get("orderId")) ? extraParameters.get(query.get("orderId")) : new JsonArray());
            case "updateOrderExtraPar.php":
                extraParameters.add(query.get("orderId"), JsonParser.parseString(query.get("json")));
                return Reply.json(extraParameters.get(query.get("orderId")));
            default:
                return Reply.error(404, "no such page");
        }
    }

    private Reply apply(JsonObject application) {
        boolean knownCity = false;
        for (JsonElement city : data.getAsJsonArray("municipalities")) {
            knownCity |= city.getAsJsonObject().get("id").getAsString().equals(text(application, "kohdeYritys"));
        }
        if (!knownCity || text(application, "nimi").isEmpty() || text(application, "y_tunn").isEmpty() || text(application, "email").isEmpty()) {
            return Reply.error(400, "name, business id, email and a known municipality are needed");
        }
        applications.add(application);
        return Reply.json(application);
    }

    /** henkiloId "0" adds a driver, with a new user id and PIN; another id updates that driver. */
    private Reply saveDriver(JsonObject company, JsonObject sent) {
        JsonObject driver = null;
        if (text(sent, "henkiloId").equals("0")) {
            driver = new JsonObject();
            int id = data.get("nextId").getAsInt();
            data.addProperty("nextId", id + 1);
            driver.addProperty("henkiloId", String.valueOf(id));
            driver.addProperty("kayttajaTunnus", String.valueOf(id));
            driver.addProperty("salasana", String.format("%04d", random.nextInt(10000)));
            company.getAsJsonArray("drivers").add(driver);
        } else {
            for (JsonElement d : company.getAsJsonArray("drivers")) {
                if (text(d.getAsJsonObject(), "henkiloId").equals(text(sent, "henkiloId"))) {
                    driver = d.getAsJsonObject();
                }
            }
            if (driver == null) {
                return Reply.error(404, "no such driver in this company");
            }
        }
        driver.add("etunimi", sent.get("kul_forename"));
        driver.add("sukunimi", sent.get("kul_surename"));
        driver.add("puhelin", sent.get("kul_phone_number"));
        driver.add("email", sent.get("kul_email"));
        return Reply.json(driver);
    }

    /** autoId "0" adds a car, with a new id and car PIN; another id updates that car. Its bearer entry lists its tokens. */
    private Reply saveCar(JsonObject company, JsonObject sent, JsonObject tokens) {
        JsonObject car = null;
        if (text(sent, "autoId").equals("0")) {
            car = new JsonObject();
            int id = data.get("nextId").getAsInt();
            data.addProperty("nextId", id + 1);
            car.addProperty("autoId", String.valueOf(id));
            car.addProperty("pin", String.format("%04d", random.nextInt(10000)));
            company.getAsJsonArray("cars").add(car);
        } else {
            for (JsonElement c : company.getAsJsonArray("cars")) {
                if (text(c.getAsJsonObject(), "autoId").equals(text(sent, "autoId"))) {
                    car = c.getAsJsonObject();
                }
            }
            if (car == null) {
                return Reply.error(404, "no such car in this company");
            }
            JsonArray bearers = company.getAsJsonArray("bearers");
            for (int i = bearers.size() - 1; i >= 0; i--) {
                if (text(bearers.get(i).getAsJsonObject(), "rekkari").equals(text(car, "rekisterinumero"))) {
                    bearers.remove(i);
                }
            }
        }
        car.add("rekisterinumero", sent.get("car_rek"));
        car.add("puhelinnumero", sent.get("car_phone"));
        car.add("autoTyyppiId", sent.get("car_type"));
        car.add("pax", sent.get("car_pax"));
        car.add("ptuoliMaara", sent.get("car_whelnum"));
        car.add("ptuoliKanssaIhmisia", sent.get("car_whelcustnum"));
        car.add("kaytossa", sent.get("kaytossa"));
        JsonObject bearer = tokens.deepCopy();
        bearer.add("rekkari", sent.get("car_rek"));
        company.getAsJsonArray("bearers").add(bearer);
        return Reply.json(car);
    }

    /** The card terminal reports its id, serial and software version for a car. */
    private Reply paycard(Map<String, String> query) {
        if (!"TermInfo".equals(query.get("a")) || query.get("carId") == null || query.get("tid") == null) {
            return Reply.error(400, "a=TermInfo with carId and tid is needed");
        }
        JsonObject terminal = new JsonObject();
        for (String key : new String[]{"tid", "tsn", "ver", "c"}) {
            terminal.addProperty(key, query.get(key));
        }
        terminals.add(query.get("carId"), terminal);
        return new Reply(200, "OK", "text/plain; charset=utf-8");
    }

    private JsonObject master(String code) {
        for (JsonElement company : data.getAsJsonArray("masters")) {
            if (company.getAsJsonObject().get("master").getAsString().equals(code)) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
