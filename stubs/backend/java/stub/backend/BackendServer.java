/*
 * Stand-in of the app's REST backend, for tests and local runs. It is not the real backend: a small
 * HTTP server (JDK com.sun.net.httpserver + Gson) that answers every URL the app calls (Config's
 * URLs, the Retrofit paths of ConstUrls, the Places-style gas-station search and the client logo)
 * in the shapes the app parses, computed from the request and from the data file dados.json
 * (system property "backend.dados", else stubs/backend/dados.json under the working directory).
 * Login is a plain stand-in of a sign-in service: it accepts the access codes of the data file.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATA_APP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DATA_BANCO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] FICHA_VEICULO = {"vecodigo", "veprefixo", "veplaca", "vechassi", "vemaxpeso",
            "vecubagem", "veautonomia", "vemaxentregas", "vemaxhoras", "vecusto", "veproprietario", "vemodulo",
            "vemotorista", "veajudante", "vevelocidademax", "vedescricao", "vestatus", "vetipo"};
    private static final String[] CAMPOS_PONTO = {"pocodigo", "pocodigocliente", "pocodigoexterno", "podescricao",
            "polatitude", "polongitude", "poendereco", "potipo", "poraio"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path arquivo;
    private JsonObject dados;
    private final Map<String, List<JsonObject>> recebidos = new HashMap<>();

    /** An HTTP error answer: status and message, sent as {"status": false, "message": ...}. */
    static class Falha extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Falha(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendServer(int port) throws IOException {
        arquivo = Paths.get(System.getProperty("backend.dados", "stubs/backend/dados.json"));
        reset();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::atender);
    }

    /** Starts a server on the port (0 = any free port) with the data file loaded. */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://localhost:<port>", the value for the app's ROOT_URL (system property eagle.root_url). */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the data file and forgets the bodies received, so each test starts from the same data. */
    public synchronized void reset() {
        try {
            dados = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("dados do backend: " + arquivo.toAbsolutePath(), e);
        }
        recebidos.clear();
    }

    /** The live data (alert statuses change with the status PATCH/PUT). */
    public synchronized JsonObject dados() {
        return dados;
    }

    /** Bodies received on a store-only path, e.g. "/api/bilhetes/updateBilhetes", oldest first. */
    public synchronized List<JsonObject> recebidos(String path) {
        List<JsonObject> lista = recebidos.get(path);
        return lista == null ? new ArrayList<JsonObject>() : new ArrayList<>(lista);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in em " + s.getUrl() + " (dados: " + s.arquivo.toAbsolutePath() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        int status = 200;
        String tipo = "application/json; charset=utf-8";
        byte[] corpo;
        try {
            String texto = new String(ler(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Map<String, String> p = new HashMap<>();
            lerForm(ex.getRequestURI().getRawQuery(), p);
            JsonElement json = null;
            if (texto.startsWith("{") || texto.startsWith("[")) {
                json = JsonParser.parseString(texto);
                if (json.isJsonObject())
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
                        if (e.getValue().isJsonPrimitive())
                            p.put(e.getKey(), e.getValue().getAsString());
            } else {
                lerForm(texto, p);
            }
            Object resposta;
            synchronized (this) {
                resposta = responder(ex.getRequestURI().getPath(), p, json);
            }
            if (resposta instanceof byte[]) {
                tipo = "image/png";
                corpo = (byte[]) resposta;
            } else {
                corpo = GSON.toJson((JsonElement) resposta).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Falha f) {
            status = f.status;
            corpo = erro(f.getMessage());
        } catch (JsonParseException | IllegalArgumentException | DateTimeParseException e) {
            status = 400;
            corpo = erro("Requisição inválida: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            corpo = erro("Erro no servidor: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }

    private Object responder(String path, Map<String, String> p, JsonElement json) {
        switch (path) {
            case "/api/login": return login(p);
            case "/api/veiculos/ultima_posicao": return ultimaPosicao(p);
            case "/api/veiculos/rastro": return leituras(p, "rastro");
            case "/api/veiculos/velocidade": return leituras(p, "velocidade");
            case "/api/veiculos/portas": return leituras(p, "portas");
            case "/api/veiculos/paradas": return paradas(p);
            case "/api/veiculos/buscar": return veiculos(p);
            case "/api/veiculos/por_modulo": return veiculosPorModulo(p);
            case "/api/pontos/buscar": return pontos(p, false);
            case "/api/pontos/atualizar": return pontos(p, true);
            case "/api/alertas/buscar": return alertas(p);
            case "/api/alertas/buscar_todos": return todosAlertas(p, json);
            case "/api/alertas/contar": return contarAlertas(p);
            case "/api/alertas/status": return marcarLidos(p, numeros(json, p, "alcodigo"));
            case "/api/alertas/status_multiplos": return marcarLidos(p, numeros(json, p, "idsalertas"));
            case "/api/rotas": return rotas(p);
            case "/api/bilhetes/updateBilhetes":
            case "/api/bilhetes/updateIgnicaoVeiculo": {
                int n = guardar(path, json);
                JsonObject r = new JsonObject();
                r.addProperty("response", n + " registro(s) armazenado(s)");
                return r;
            }
            case "/api/eventos_erro/saveErro": {
                guardar(path, json);
                JsonObject r = campos(json.getAsJsonObject(), "eapsizeeasinc", "eapusuarioapp", "eaperro", "eapdataerro");
                r.addProperty("eapcodigo", recebidos.get(path).size());
                return r;
            }
            case "/api/eventos/inserir_eventos_app": {
                int n = guardar(path, json);
                JsonObject r = new JsonObject();
                r.addProperty("status", true);
                r.addProperty("message", n + " evento(s) inserido(s)");
                return r;
            }
            case "/maps/api/place/nearbysearch/json": return postos(p);
            default:
                for (JsonObject c : lista("clientes"))
                    if (path.equals("/" + txt(c, "climage")))
                        return logo(c);
                throw new Falha(404, "Rota não encontrada: " + path);
        }
    }

    // ---------------------------------------------------------------- users

    /** The app user named by idusuarioapp, as login judges it: 403 unknown, 402 blocked, 405/406 inactive client/web user. */
    private JsonObject usuario(Map<String, String> p) {
        String codigo = p.containsKey("idusuarioapp") ? p.get("idusuarioapp").trim() : "";
        JsonObject u = codigo.matches("\\d+") ? achar("usuarios_app", "usacodigo", codigo) : null;
        if (u == null)
            throw new Falha(403, "Usuário não encontrado");
        if (u.get("usabloqueado").getAsBoolean())
            throw new Falha(402, "Usuário App Inativo no Sistema");
        if (!"A".equals(txt(cliente(u), "clstatus")))
            throw new Falha(405, "Cliente Inativo no Sistema");
        JsonObject web = achar("usuarios", "id", txt(u, "usausuario"));
        if (web == null || !"A".equals(txt(web, "status")))
            throw new Falha(406, "Usuário Inativo no Sistema");
        return u;
    }

    /** As usuario(), and a deactivated app user (usastatus not "A") is refused with 402 outside login. */
    private JsonObject usuarioAtivo(Map<String, String> p) {
        JsonObject u = usuario(p);
        if (!"A".equals(txt(u, "usastatus")))
            throw new Falha(402, "Usuário App Inativo no Sistema");
        return u;
    }

    private JsonObject cliente(JsonObject u) {
        return achar("clientes", "clcodigo", txt(u, "usacliente"));
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = usuario(p);
        JsonObject cli = cliente(u);
        JsonObject usuapp = campos(u, "usacodigo", "usastatus", "usaperfil", "usausuario", "usacliente", "usarastreador");
        usuapp.add("cliente", campos(cli, "clcodigo", "clnome", "clfantasia", "clmodotratamentorota"));
        usuapp.add("usuario", campos(achar("usuarios", "id", txt(u, "usausuario")), "id", "name"));
        JsonObject r = new JsonObject();
        r.add("usuapp", usuapp);
        if ("M".equals(txt(u, "usaperfil"))) {
            JsonObject mt = achar("motoristas", "mtcodigo", txt(u, "usamotorista"));
            if (mt != null)
                r.add("motorista", campos(mt, "mtcodigo", "mtnome", "mtperfil"));
            JsonObject v = achar("veiculos", "vemotorista", txt(mt, "mtcodigo"));
            if (v != null)
                r.add("veiculo", campos(v, "vecodigo", "veplaca", "veprefixo"));
        }
        r.addProperty("climage", txt(cli, "climage"));
        return r;
    }

    // ---------------------------------------------------------------- vehicles and readings

    private List<JsonObject> frota(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject v : lista("veiculos"))
            if (txt(v, "vecliente").equals(txt(u, "usacliente")))
                r.add(v);
        return r;
    }

    private JsonObject ultimaPosicao(Map<String, String> p) {
        JsonObject u = usuarioAtivo(p);
        int idveic = p.containsKey("idveic") ? inteiro(p, "idveic") : 0;
        JsonArray data = new JsonArray();
        for (JsonObject v : frota(u)) {
            if (idveic != 0 && v.get("vecodigo").getAsInt() != idveic)
                continue;
            JsonObject pos = v.getAsJsonObject("posicao");
            JsonObject cli = cliente(u);
            JsonObject r = campos(v, "vecodigo", "vedescricao", "veplaca", "vetipo", "veprefixo", "total_km");
            r.addProperty("mocodigo", txt(v, "vemodulo"));
            r.add("moultimalat", pos.get("lat"));
            r.add("moultimalon", pos.get("lng"));
            r.addProperty("moultimadirecao", txt(pos, "direcao"));
            r.add("moultimaignicao", pos.get("ignicao"));
            r.addProperty("moultimadatahora", txt(pos, "datahora"));
            r.addProperty("moultimoendereco", txt(pos, "endereco"));
            r.addProperty("clfantasia", txt(cli, "clfantasia"));
            r.addProperty("clnome", txt(cli, "clnome"));
            r.add("mtnome", nomePessoa(txt(v, "vemotorista")));
            r.addProperty("veajudante", txt(v, "veajudante"));
            r.add("ajnome", nomePessoa(txt(v, "veajudante")));
            data.add(r);
        }
        if (data.size() == 0)
            throw new Falha(404, "Veículos não encontrados");
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    private JsonElement nomePessoa(String mtcodigo) {
        JsonObject mt = achar("motoristas", "mtcodigo", mtcodigo);
        return mt == null ? JsonNull.INSTANCE : mt.get("mtnome");
    }

    /** Readings of the user's vehicle with that plate in [dataIni, dataFim], oldest first, or none. */
    private List<JsonObject> doPeriodo(String lista, Map<String, String> p) {
        JsonObject u = usuarioAtivo(p);
        String placa = p.containsKey("placa") ? p.get("placa").trim() : "";
        LocalDateTime ini = LocalDateTime.parse(p.containsKey("dataIni") ? p.get("dataIni").trim() : "", DATA_APP);
        LocalDateTime fim = LocalDateTime.parse(p.containsKey("dataFim") ? p.get("dataFim").trim() : "", DATA_APP);
        boolean daFrota = false;
        for (JsonObject v : frota(u))
            daFrota |= txt(v, "veplaca").equalsIgnoreCase(placa);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject l : lista(lista)) {
            LocalDateTime quando = LocalDateTime.parse(txt(l, "datahora"), DATA_BANCO);
            if (daFrota && txt(l, "placa").equalsIgnoreCase(placa) && !quando.isBefore(ini) && !quando.isAfter(fim))
                r.add(l);
        }
        Collections.sort(r, Comparator.comparing(l -> txt(l, "datahora")));
        return r;
    }

    /** rastro: every reading; velocidade: readings in movement; portas: door events (reasons 14, 16, 18, 20). */
    private JsonObject leituras(Map<String, String> p, String tipo) {
        JsonArray array = new JsonArray();
        for (JsonObject l : doPeriodo("leituras", p)) {
            int motivo = l.get("motivo").getAsInt();
            if (tipo.equals("velocidade") && l.get("velocidade").getAsInt() == 0)
                continue;
            if (tipo.equals("portas") && motivo != 14 && motivo != 16 && motivo != 18 && motivo != 20)
                continue;
            JsonObject r = new JsonObject();
            r.addProperty("posicao", txt(l, "lat") + "," + txt(l, "lng"));
            r.addProperty("velocidade", txt(l, "velocidade"));
            r.addProperty("bimotivotransmissao", txt(l, "motivo"));
            r.addProperty("data", txt(l, "datahora"));
            r.addProperty("endereco", txt(l, "endereco"));
            array.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("array", array);
        return r;
    }

    private JsonArray paradas(Map<String, String> p) {
        JsonArray array = new JsonArray();
        for (JsonObject s : doPeriodo("paradas", p)) {
            int seg = s.get("segundos").getAsInt(), h = seg / 3600, m = seg % 3600 / 60;
            JsonObject r = campos(s, "lat", "lng", "endereco");
            r.addProperty("segundos", String.valueOf(seg));
            r.addProperty("diferenca", (h > 0 ? h + " hora(s), " : "") + m + " minuto(s)");
            r.addProperty("resumido", h > 0 ? String.format("%dh%02d", h, m) : seg < 60 ? seg + "s" : m + "min");
            r.addProperty("data", LocalDateTime.parse(txt(s, "datahora"), DATA_BANCO).format(DATA_APP));
            r.addProperty("fim", LocalDateTime.parse(txt(s, "datahora"), DATA_BANCO).plusSeconds(seg).format(DATA_APP));
            array.add(r);
        }
        return array;
    }

    private JsonObject veiculos(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (JsonObject v : frota(usuarioAtivo(p))) {
            JsonObject r = campos(v, FICHA_VEICULO);
            r.addProperty("moultimalat", txt(v.getAsJsonObject("posicao"), "lat"));
            r.addProperty("moultimalong", txt(v.getAsJsonObject("posicao"), "lng"));
            data.add(r);
        }
        if (data.size() == 0)
            throw new Falha(404, "Nenhum veículo encontrado");
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    /** codigo_cliente and modulos as the text of a Java List ("[5001, 5001, 5003]"): one [vehicle] per distinct module. */
    private JsonObject veiculosPorModulo(Map<String, String> p) {
        JsonObject cli = achar("clientes", "clcodigo", p.containsKey("codigo_cliente") ? p.get("codigo_cliente").trim() : "");
        if (cli == null)
            throw new Falha(403, "Cliente não encontrado");
        if (!"A".equals(txt(cli, "clstatus")))
            throw new Falha(405, "Cliente Inativo no Sistema");
        JsonArray data = new JsonArray();
        for (Integer modulo : new LinkedHashSet<>(numeros(null, p, "modulos")))
            for (JsonObject v : lista("veiculos"))
                if (txt(v, "vecliente").equals(txt(cli, "clcodigo")) && v.get("vemodulo").getAsInt() == modulo) {
                    JsonArray um = new JsonArray();
                    um.add(campos(v, FICHA_VEICULO));
                    data.add(um);
                }
        if (data.size() == 0)
            throw new Falha(404, "Nenhum veículo encontrado");
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    // ---------------------------------------------------------------- alerts

    private List<JsonObject> alertasDo(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject a : lista("alertas"))
            if (txt(a, "alcliente").equals(txt(u, "usacliente")))
                r.add(a);
        Collections.sort(r, Comparator.comparing((JsonObject a) -> txt(a, "aldatahora")).reversed());
        return r;
    }

    private static boolean naoLido(JsonObject a) {
        return !"L".equals(txt(a, "alstatus"));
    }

    /** Unread alerts of the type; the same ones that contarAlertas counts. */
    private JsonObject alertas(Map<String, String> p) {
        JsonObject u = usuarioAtivo(p);
        int tipo = inteiro(p, "tipoalerta");
        JsonArray data = new JsonArray();
        for (JsonObject a : alertasDo(u))
            if (a.get("alalerta").getAsInt() == tipo && naoLido(a))
                data.add(campos(a, "alcodigo", "alcliente", "almodulo", "alinfoalerta", "alstatus", "aldatahora", "alalerta"));
        if (data.size() == 0)
            throw new Falha(404, "Nenhum alerta encontrado");
        JsonObject r = new JsonObject();
        r.add("data", data);
        return r;
    }

    /** Every alert (read or not) of the types asked, newest first, with the count of each type. */
    private JsonObject todosAlertas(Map<String, String> p, JsonElement json) {
        JsonObject u = usuarioAtivo(p);
        List<Integer> tipos = numeros(json, p, "tipoalerta");
        JsonArray data = new JsonArray();
        int[] conta = new int[4];
        for (JsonObject a : alertasDo(u)) {
            int tipo = a.get("alalerta").getAsInt();
            if (!tipos.isEmpty() && !tipos.contains(tipo))
                continue;
            JsonObject r = campos(a, "alcodigo", "alstatus", "aldatahora", "alvelocidade", "alalerta", "almodulo");
            JsonObject v = achar("veiculos", "vemodulo", txt(a, "almodulo"));
            r.addProperty("veplaca", v == null ? "" : txt(v, "veplaca"));
            data.add(r);
            if (tipo >= 0 && tipo < conta.length)
                conta[tipo]++;
        }
        JsonObject r = new JsonObject();
        r.add("data", data);
        r.addProperty("alertas2", conta[2]);
        r.addProperty("alertas3", conta[3]);
        return r;
    }

    private JsonObject contarAlertas(Map<String, String> p) {
        int panico = 0, velocidade = 0;
        for (JsonObject a : alertasDo(usuarioAtivo(p))) {
            if (naoLido(a) && a.get("alalerta").getAsInt() == 2) panico++;
            if (naoLido(a) && a.get("alalerta").getAsInt() == 3) velocidade++;
        }
        JsonObject r = new JsonObject();
        r.addProperty("alertas_panico", panico);
        r.addProperty("alertas_velocidade", velocidade);
        return r;
    }

    /** Marks the user's alerts with these codes as read (alstatus "L"); 404 when none of them is the user's. */
    private JsonObject marcarLidos(Map<String, String> p, List<Integer> codigos) {
        JsonArray lidos = new JsonArray();
        for (JsonObject a : alertasDo(usuarioAtivo(p)))
            if (codigos.contains(a.get("alcodigo").getAsInt())) {
                a.addProperty("alstatus", "L");
                lidos.add(a.get("alcodigo"));
            }
        if (lidos.size() == 0)
            throw new Falha(404, "Alerta não encontrado");
        JsonObject r = new JsonObject();
        r.addProperty("status", true);
        r.addProperty("alstatus", "L");
        r.add("alertas", lidos);
        return r;
    }

    // ---------------------------------------------------------------- points, routes, gas stations

    /** The client's points by category; for the driver sync (atualizar) also "data", the next day to load. */
    private JsonObject pontos(Map<String, String> p, boolean atualizar) {
        JsonObject u = usuarioAtivo(p);
        JsonObject r = new JsonObject();
        String[][] categorias = {{"referencia", "R"}, {"coleta", "C"}, {"entrega", "E"}};
        for (String[] cat : categorias) {
            JsonArray a = new JsonArray();
            for (JsonObject po : lista("pontos"))
                if (txt(po, "pocodigocliente").equals(txt(u, "usacliente")) && txt(po, "potipo").equals(cat[1])) {
                    JsonObject c = campos(po, CAMPOS_PONTO);
                    if (atualizar)
                        c.addProperty("pocodigo", txt(po, "pocodigo"));
                    a.add(c);
                }
            r.add(cat[0], a);
        }
        if (atualizar)
            r.addProperty("data", LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        return r;
    }

    /** Driver: {rotas, itensRotas, justificativas}; tracker: the client's justificativas as a bare array. */
    private JsonElement rotas(Map<String, String> p) {
        JsonObject u = usuarioAtivo(p);
        JsonArray justificativas = new JsonArray();
        for (JsonObject j : lista("justificativas"))
            if (txt(j, "jucliente").equals(txt(u, "usacliente")))
                justificativas.add(campos(j, "jucliente", "jucodigo", "judescricao"));
        if ("A".equals(txt(u, "usaperfil")))
            return justificativas;
        if (!"M".equals(txt(u, "usaperfil")))
            throw new Falha(403, "Perfil não autorizado");
        JsonArray rotas = new JsonArray(), itens = new JsonArray();
        for (JsonObject ro : lista("rotas")) {
            if (!txt(ro, "romotorista").equals(txt(u, "usamotorista")))
                continue;
            JsonObject r = campos(ro, "rocodigo", "rodata", "rostatus", "roplaca");
            r.add("ponto_saida", pontoRota(txt(ro, "ponto_saida")));
            r.add("ponto_retorno", pontoRota(txt(ro, "ponto_retorno")));
            rotas.add(r);
            for (JsonObject it : lista("itens_rota")) {
                if (!txt(it, "irrota").equals(txt(ro, "rocodigo")))
                    continue;
                JsonObject po = achar("pontos", "pocodigo", txt(it, "irponto"));
                JsonObject i = campos(it, "ircodigo", "irjustificativa", "irordem", "irponto", "irrota", "irstatus", "ircubagem", "irpeso");
                i.add("ircliente", ro.get("rocliente"));
                i.addProperty("ircodigoexterno", txt(po, "pocodigoexterno"));
                i.addProperty("irnome", txt(po, "podescricao"));
                i.addProperty("irplaca", txt(ro, "roplaca"));
                itens.add(i);
            }
        }
        JsonObject r = new JsonObject();
        r.add("rotas", rotas);
        r.add("itensRotas", itens);
        r.add("justificativas", justificativas);
        return r;
    }

    private JsonObject pontoRota(String pocodigo) {
        JsonObject po = achar("pontos", "pocodigo", pocodigo);
        JsonObject r = campos(po, "pocodigo", "pocodigoexterno", "podescricao", "potipo", "poendereco");
        r.add("pocliente", po.get("pocodigocliente"));
        return r;
    }

    /** Places-style nearby search: the stations of the data file within radius metres, nearest first. */
    private JsonObject postos(Map<String, String> p) {
        JsonObject r = new JsonObject();
        JsonArray results = new JsonArray();
        String[] loc = p.containsKey("location") ? p.get("location").split(",") : new String[0];
        if (loc.length != 2 || !p.containsKey("radius")) {
            r.addProperty("status", "INVALID_REQUEST");
            r.add("results", results);
            return r;
        }
        final double lat = Double.parseDouble(loc[0].trim()), lng = Double.parseDouble(loc[1].trim());
        double raio = Double.parseDouble(p.get("radius").trim());
        List<JsonObject> perto = new ArrayList<>();
        // Only the optional type filter is read. A missing or wrong API key is never refused here,
        // unlike the public Places nearby search, which answers REQUEST_DENIED without a valid
        // key.
        if (!p.containsKey("type") || "gas_station".equals(p.get("type")))
            for (JsonObject s : lista("postos"))
                if (metros(lat, lng, s) <= raio)
                    perto.add(s);
        // Results are always sorted nearest first and returned in one answer. The public Places
        // nearby search ranks by prominence unless rankby=distance is asked for, and pages its
        // results 20 at a time.
        Collections.sort(perto, Comparator.comparingDouble(s -> metros(lat, lng, s)));
        for (JsonObject s : perto) {
            JsonObject location = campos(s, "lat", "lng"), geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject res = campos(s, "place_id", "name", "vicinity");
            res.add("geometry", geometry);
            // Every result gets the same fixed types list, whereas the public service reports each
            // place's own types.
            res.add("types", GSON.toJsonTree(new String[]{"gas_station", "point_of_interest", "establishment"}));
            results.add(res);
        }
        r.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        r.add("results", results);
        return r;
    }

    /** Haversine distance in metres. */
    private static double metros(double lat, double lng, JsonObject s) {
        double dLat = Math.toRadians(s.get("lat").getAsDouble() - lat), dLng = Math.toRadians(s.get("lng").getAsDouble() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.get("lat").getAsDouble())) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static byte[] logo(JsonObject cliente) {
        BufferedImage img = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        int cor = Color.decode(txt(cliente, "clcor")).getRGB();
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                img.setRGB(x, y, cor);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- store-only paths

    /** Keeps the JSON object body; returns how many records it holds (the elements of its arrays, else 1). */
    private int guardar(String path, JsonElement json) {
        if (json == null || !json.isJsonObject())
            throw new Falha(400, "Corpo JSON esperado");
        List<JsonObject> lista = recebidos.get(path);
        if (lista == null)
            recebidos.put(path, lista = new ArrayList<>());
        lista.add(json.getAsJsonObject());
        int n = 0;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet())
            if (e.getValue().isJsonArray())
                n += e.getValue().getAsJsonArray().size();
        return n > 0 ? n : 1;
    }

    // ---------------------------------------------------------------- helpers

    private List<JsonObject> lista(String nome) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : dados.getAsJsonArray(nome))
            r.add(e.getAsJsonObject());
        return r;
    }

    private JsonObject achar(String lista, String campo, String valor) {
        for (JsonObject o : lista(lista))
            if (txt(o, campo).equals(valor))
                return o;
        return null;
    }

    private static String txt(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A copy of the named fields (absent ones are left out). */
    private static JsonObject campos(JsonObject o, String... nomes) {
        JsonObject r = new JsonObject();
        for (String n : nomes)
            if (o != null && o.has(n))
                r.add(n, o.get(n).deepCopy());
        return r;
    }

    private static int inteiro(Map<String, String> p, String nome) {
        String v = p.get(nome);
        if (v == null)
            throw new Falha(400, "Parâmetro ausente: " + nome);
        return Integer.parseInt(v.trim());
    }

    /** The integers of a JSON array field, else of the text parameter (e.g. "[5001, 5003]"). */
    private static List<Integer> numeros(JsonElement json, Map<String, String> p, String nome) {
        List<Integer> r = new ArrayList<>();
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has(nome) && json.getAsJsonObject().get(nome).isJsonArray()) {
            for (JsonElement e : json.getAsJsonObject().getAsJsonArray(nome))
                r.add(e.getAsInt());
        } else if (p.containsKey(nome)) {
            Matcher m = Pattern.compile("-?\\d+").matcher(p.get(nome));
            while (m.find())
                r.add(Integer.parseInt(m.group()));
        }
        return r;
    }

    private static void lerForm(String texto, Map<String, String> p) {
        if (texto == null || texto.isEmpty())
            return;
        try {
            for (String par : texto.split("&")) {
                int i = par.indexOf('=');
                if (i > 0)
                    p.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static byte[] erro(String mensagem) {
        JsonObject r = new JsonObject();
        r.addProperty("status", false);
        r.addProperty("message", mensagem);
        return GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
    }
}
