package com.evlato.eagle.eagleapp.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlato.eagle.eagleapp.DB.DAO.DaoAjudante;
import com.evlato.eagle.eagleapp.DB.DAO.DaoAlmocoJanta;
import com.evlato.eagle.eagleapp.DB.DAO.DaoBilhete;
import com.evlato.eagle.eagleapp.DB.DAO.DaoGeoPoint;
import com.evlato.eagle.eagleapp.DB.DAO.DaoItemRota;
import com.evlato.eagle.eagleapp.DB.DAO.DaoJustificativa;
import com.evlato.eagle.eagleapp.DB.DAO.DaoMotoristaAjudante;
import com.evlato.eagle.eagleapp.DB.DAO.DaoReferencePoint;
import com.evlato.eagle.eagleapp.DB.DAO.DaoRota;
import com.evlato.eagle.eagleapp.DB.DAO.DaoTBEvento;
import com.evlato.eagle.eagleapp.DB.DAO.DaoUsuarioApp;
import com.evlato.eagle.eagleapp.DB.DAO.DaoVeiculo;
import com.evlato.eagle.eagleapp.Model.Ajudante;
import com.evlato.eagle.eagleapp.Model.AlmocoJanta;
import com.evlato.eagle.eagleapp.Model.Bilhete;
import com.evlato.eagle.eagleapp.Model.GeoPoint;
import com.evlato.eagle.eagleapp.Model.ItensRotas;
import com.evlato.eagle.eagleapp.Model.Justificativas;
import com.evlato.eagle.eagleapp.Model.MotoristaAjudante;
import com.evlato.eagle.eagleapp.Model.PontoReferencia;
import com.evlato.eagle.eagleapp.Model.Rotas;
import com.evlato.eagle.eagleapp.Model.TBEvento;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Model.Veiculo;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each DAO against DatabaseHelper's real schema (J15). */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Context ctx;
    private DaoGeoPoint daoGeo;

    /** The shared helper outlives a test: each test starts from a new, empty file. */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ctx.deleteDatabase("db_eagle_app");
        daoGeo = new DaoGeoPoint(ctx);
    }

    /** Stores points as AtualizarPontosService builds them and gives back what was stored. */
    private List<GeoPoint> guardarPontos(GeoPoint... pontos) {
        daoGeo.addGeoPoint(Arrays.asList(pontos));
        List<GeoPoint> guardados = new ArrayList<>();
        for (GeoPoint p : pontos) guardados.add(daoGeo.findByPontCode(p.getPoCodigoExterno()));
        return guardados;
    }

    private static Date data(int dia, int hora, int minuto, int segundo) {
        return new GregorianCalendar(2026, 11, dia, hora, minuto, segundo).getTime();
    }

    @Test
    public void usuarioApp() {
        DaoUsuarioApp dao = new DaoUsuarioApp(ctx);
        int id1 = (int) dao.addUsuarioApp(new UsuarioApp(0, 1001, 10, "Oeste Log", 5, "Ana Paula", "A", "A", "S", "logo.png"));
        int id2 = (int) dao.addUsuarioApp(new UsuarioApp(0, 2001, 10, "Oeste Log", 6, "Marcos", "M", "A", "N", null));

        UsuarioApp u = dao.findById(id1);
        assertEquals(Arrays.asList(id1, 1001, 10, 5), Arrays.asList(u.getId(), u.getUsacodigo(), u.getUsacliente(), u.getUsuausuario()));
        assertEquals(Arrays.asList("A", "A", "S", "logo.png", "Oeste Log", "Ana Paula"), Arrays.asList(u.getUsaperfil(),
                u.getUsastatus(), u.getUsarastreado(), u.getUsaimage(), u.getClnome(), u.getUsuanome()));
        assertNull(dao.findById(id2).getUsaimage());

        dao.deleteUsuarioApp(u);
        assertEquals(0, dao.findById(id1).getId());
        assertEquals("M", dao.findById(id2).getUsaperfil());
        dao.deleteAllUsuarioApp();
        assertEquals(0, dao.findById(id2).getId());
    }

    @Test
    public void motoristaAjudante() {
        GeoPoint posicao = guardarPontos(new GeoPoint("8101", "-27.09", "-52.61", "Rua A", 80, "CLI-1001")).get(0);
        DaoMotoristaAjudante dao = new DaoMotoristaAjudante(ctx);
        int id1 = (int) dao.addMotoristaAjudante(new MotoristaAjudante(0, 12, "Marcos", "MLZ-4821", posicao, "M-301", "tok-a", 301));
        int id2 = (int) dao.addMotoristaAjudante(new MotoristaAjudante(0, 13, "Jeferson", "QIB-7D35", null, "A-302", "tok-b", 302));

        MotoristaAjudante m = dao.finByToken("tok-a");
        assertEquals(Arrays.asList(id1, 12, 301), Arrays.asList(m.getId(), m.getPrefixoVeiculo(), m.getMtcodigo()));
        assertEquals(Arrays.asList("Marcos", "MLZ-4821", "M-301", "tok-a"),
                Arrays.asList(m.getName(), m.getPlacaVeiculo(), m.getCodigo_motorista_ajudante(), m.getAuth_token()));
        assertEquals("-27.09", m.getUltimaPosicao().getLatitude());
        MotoristaAjudante semPosicao = dao.findById(id2);
        assertEquals("Jeferson", semPosicao.getName());
        assertNull(semPosicao.getUltimaPosicao().getLatitude());
        assertEquals(0, dao.finByToken("tok-x").getId());

        dao.deleteMotoristaAjudante(m);
        assertEquals(0, dao.findById(id1).getId());
        dao.deleteAllMotoristaAjudante();
        assertEquals(0, dao.finByToken("tok-b").getId());
    }

    @Test
    public void veiculo() {
        DaoVeiculo dao = new DaoVeiculo(ctx);
        assertTrue(dao.findAll().isEmpty());
        int id1 = (int) dao.addVeiculo(new Veiculo(0, 101, "12", "MLZ-4821", "9BM1", 8500.5, 42.25, 650.5, 30, "10:00",
                1.75, 7, 55101, 301, 302, 90, "Caminhão baú", "A", "-27.09", "-52.61"));
        dao.addVeiculo(new Veiculo(0, 102, "13", "QIB-7D35", "9BM2", 1200, 8, 400, 12, "08:00", 1, 7, 55102, 303, 0, 80, "Van", "A", "-27.1", "-52.62"));

        Veiculo v = dao.findById(id1);
        assertEquals(Arrays.asList(101, 55101, 30, 7, 301, 302, 90), Arrays.asList(v.getVecodigo(), v.getVemodulo(),
                v.getVemaxentregas(), v.getVeproprietario(), v.getVemotorista(), v.getVeajudante(), v.getVevelocidademax()));
        assertEquals(Arrays.asList("12", "MLZ-4821", "9BM1", "10:00", "Caminhão baú", "A", "-27.09", "-52.61"), Arrays.asList(v.getVeprefixo(),
                v.getVeplaca(), v.getVechassi(), v.getVemaxhoras(), v.getVedescricao(), v.getVestatus(), v.getMoultimaLat(), v.getMoultimaLong()));
        assertEquals(Arrays.asList(8500.5, 42.25, 650.5, 1.75), Arrays.asList(v.getVemaxpeso(), v.getVecubagem(), v.getVeautonomia(), v.getVecusto()));
        assertEquals(2, dao.findAll().size());

        dao.deleteVeiculo(v);
        assertEquals("QIB-7D35", dao.findAll().get(0).getVeplaca());
        assertEquals(0, dao.findById(id1).getId());
        dao.removeAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void ajudante() {
        DaoAjudante dao = new DaoAjudante(ctx);
        assertTrue(dao.findAll().isEmpty());
        dao.addAjudante(new Ajudante(0, 302, "Jeferson Lopes", "49 99999-0001", "J", 10));
        dao.addAjudante(new Ajudante(0, 304, "Paulo Reis", "49 99999-0002", "J", 10));

        List<Ajudante> todos = dao.findAll();
        assertEquals(2, todos.size());
        Ajudante a = dao.findById(todos.get(0).getId());
        assertEquals(Arrays.asList(302, 10), Arrays.asList(a.getMtcodigo(), a.getMtcliente()));
        assertEquals(Arrays.asList("Jeferson Lopes", "49 99999-0001", "J"), Arrays.asList(a.getMtnome(), a.getMttelefone(), a.getMtperfil()));

        dao.deleteAjudante(a);
        assertEquals(0, dao.findById(a.getId()).getId());
        assertEquals("Paulo Reis", dao.findAll().get(0).getMtnome());
        dao.removeAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void bilhete() {
        DaoMotoristaAjudante daoMotorista = new DaoMotoristaAjudante(ctx);
        MotoristaAjudante motorista = daoMotorista.findById((int) daoMotorista.addMotoristaAjudante(
                new MotoristaAjudante(0, 12, "Marcos", "MLZ-4821", null, "M-301", "tok-a", 301)));
        DaoBilhete dao = new DaoBilhete(ctx);
        dao.addBilhete(new Bilhete(55101, "-27.09", "-52.61", 1, 2, 64, 1, "MLZ-4821", motorista,
                data(17, 8, 5, 9), data(17, 8, 5, 30), 3));
        dao.addBilhete(new Bilhete(55101, "-27.1", "-52.62", 0, 5, 0, 0, "MLZ-4821", motorista, data(17, 9, 0, 0), null, null));

        List<Bilhete> todos = dao.findAll();
        assertEquals(2, todos.size());
        Bilhete b = dao.findById(todos.get(0).getId());
        assertEquals(Arrays.asList(55101, 1, 2, 64, 1, 3), Arrays.asList(b.getBicodigomodulo(), b.getBiignicao(),
                b.getBidirecao(), b.getBivelocidade(), b.getBimovimento(), b.getMotivoTransmissao()));
        assertEquals(Arrays.asList("-27.09", "-52.61", "MLZ-4821", "tok-a"), Arrays.asList(b.getBilatitude(), b.getBilongitude(),
                b.getBiplaca(), b.getBimotorista().getAuth_token()));
        assertEquals(data(17, 8, 5, 9), b.getDataEvento());
        assertEquals(data(17, 8, 5, 30), b.getDataProcessamento());
        assertNull(todos.get(1).getDataProcessamento());

        dao.deleteBilhete(b);
        assertEquals(0, dao.findById(b.getId()).getId());
        assertEquals(1, dao.findAll().size());
        dao.deleteAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void tbEvento() {
        DaoTBEvento dao = new DaoTBEvento(ctx);
        dao.addTBEvento(new TBEvento(0, 14, data(17, 10, 0, 0), data(17, 10, 0, 5), 301, new LatLng(-27.09, -52.61), "porta"));
        dao.addTBEvento(new TBEvento(0, 16, data(17, 11, 0, 0), data(17, 11, 0, 5), 301, null, "almoço"));

        List<TBEvento> todos = dao.findAll();
        assertEquals(2, todos.size());
        assertEquals(2, dao.findAllJornada().size());
        TBEvento e = dao.findById(todos.get(0).getId());
        assertEquals(Arrays.asList(14L, 301L), Arrays.asList(e.getCodigoEvento(), (long) e.getMotoristaAjudante()));
        assertEquals("porta", e.getParametro());
        assertEquals(new LatLng(-27.09, -52.61), e.getLocalEvento());
        assertEquals(data(17, 10, 0, 0), e.getDataEvento());
        assertEquals(data(17, 10, 0, 5), e.getDataProcessamento());
        assertNull(todos.get(1).getLocalEvento());

        dao.deleteTBEvento(e);
        assertEquals(0, dao.findById(e.getId()).getId());
        dao.deleteTBEventoAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void almocoJantaLeSeuPontoDeReferenciaEnaoAPosicao() {
        List<GeoPoint> pontos = guardarPontos(new GeoPoint("8001", "-27.08", "-52.64", "CD", 150, "REF-001"),
                new GeoPoint("8101", "-27.09", "-52.61", "Rua A", 80, "CLI-1001"));
        DaoReferencePoint daoRef = new DaoReferencePoint(ctx);
        PontoReferencia ref = new PontoReferencia();
        ref.setPoint(pontos.get(0));
        ref.setRaio(150);
        ref.setTipo("R");
        ref.setDescricao("Restaurante");
        daoRef.addReferencePoint(Arrays.asList(ref));
        ref = daoRef.findAll().get(0);
        DaoMotoristaAjudante daoMotorista = new DaoMotoristaAjudante(ctx);
        MotoristaAjudante motorista = daoMotorista.findById((int) daoMotorista.addMotoristaAjudante(
                new MotoristaAjudante(0, 12, "Marcos", "MLZ-4821", null, "M-301", "tok-a", 301)));
        GeoPoint posicao = pontos.get(1);
        assertTrue(posicao.getId() != ref.getId());

        DaoAlmocoJanta dao = new DaoAlmocoJanta(ctx);
        dao.addAlmocoJnata(new AlmocoJanta(0, data(17, 12, 30, 0), motorista, ref, posicao));
        dao.addAlmocoJnata(new AlmocoJanta(0, data(17, 19, 0, 0), motorista, null, null));

        AlmocoJanta a = dao.findById(1);
        assertEquals(new GregorianCalendar(2026, 11, 17).getTime(), a.getDate());
        assertEquals("tok-a", a.getMotoristaAjudante().getAuth_token());
        assertEquals("CLI-1001", a.getPosition().getPoCodigoExterno());
        assertEquals(ref.getId(), a.getPontoReferencia().getId());
        assertEquals("Restaurante", a.getPontoReferencia().getDescricao());
        assertEquals(0, dao.findById(2).getPontoReferencia().getId());

        dao.deleteAlmocoJanta(a);
        assertEquals(0, dao.findById(1).getId());
    }

    @Test
    public void geoPoint() {
        GeoPoint semCampos = new GeoPoint();
        semCampos.setLatitude("-27.2");
        semCampos.setLongitude("-52.7");
        daoGeo.addGeoPoint(Arrays.asList(new GeoPoint("8101", "-27.09", "-52.61", "Rua A", 80, "CLI-1001"), semCampos));

        assertEquals(2, daoGeo.getAll().size());
        GeoPoint p = daoGeo.findById(daoGeo.findByPontCode("CLI-1001").getId());
        assertEquals(Arrays.asList("8101", "-27.09", "-52.61", "Rua A", "CLI-1001"),
                Arrays.asList(p.getPointCode(), p.getLatitude(), p.getLongitude(), p.getEndereco(), p.getPoCodigoExterno()));
        assertEquals(80, (int) p.getRaio());
        GeoPoint vazio = daoGeo.findByPontCode("");
        assertEquals(Arrays.asList("0", "-27.2", "", "0"), Arrays.asList(vazio.getPointCode(), vazio.getLatitude(),
                vazio.getEndereco(), String.valueOf(vazio.getRaio())));
        assertNull(daoGeo.findByPontCode("CLI-9999").getLatitude());

        daoGeo.deleteGeoPoint(p);
        assertEquals(0, daoGeo.findById(p.getId()).getId());
        assertEquals(1, daoGeo.getAll().size());
        daoGeo.deleteAll();
        assertTrue(daoGeo.getAll().isEmpty());
    }

    @Test
    public void pontoReferenciaApagadoLevaSeuGeoPoint() {
        List<GeoPoint> pontos = guardarPontos(new GeoPoint("8001", "-27.08", "-52.64", "CD", 150, "REF-001"),
                new GeoPoint("8002", "-27.1", "-52.6", "Filial", 200, "REF-002"));
        List<PontoReferencia> novos = new ArrayList<>();
        for (GeoPoint p : pontos) {
            PontoReferencia r = new PontoReferencia();
            r.setPoint(p);
            r.setRaio(p.getRaio());
            r.setTipo("R");
            r.setDescricao(p.getEndereco());
            novos.add(r);
        }
        DaoReferencePoint dao = new DaoReferencePoint(ctx);
        dao.addReferencePoint(novos);

        List<PontoReferencia> todos = dao.findAll();
        assertEquals(2, todos.size());
        assertEquals("REF-002", todos.get(1).getPoint().getPoCodigoExterno());
        PontoReferencia r = dao.findById(todos.get(0).getId());
        assertEquals(Arrays.asList("150", "R", "CD", "-27.08"),
                Arrays.asList(String.valueOf(r.getRaio()), r.getTipo(), r.getDescricao(), r.getPoint().getLatitude()));

        dao.deleteReferencePoint(r);
        assertEquals(0, dao.findById(r.getId()).getId());
        assertNull(daoGeo.findById(pontos.get(0).getId()).getLatitude());
        assertEquals("-27.1", daoGeo.findById(pontos.get(1).getId()).getLatitude());
        dao.deleteAllReferencePoint();
        assertTrue(dao.findAll().isEmpty());
        assertTrue(daoGeo.getAll().isEmpty());
    }

    @Test
    public void rota() {
        DaoRota dao = new DaoRota(ctx);
        dao.addRoute(Arrays.asList(new Rotas(9002, "2026-12-17", 8001, 8002, "P", "MLZ-4821"),
                new Rotas(9001, "2026-12-17", 8003, 8001, "A", "MLZ-4821"), new Rotas(9101, "2026-12-17", 8501, 8501, "A", "IZR-6C48")));

        List<Rotas> doVeiculo = dao.getAllRoute("MLZ-4821");
        assertEquals(Arrays.asList(9001, 9002), Arrays.asList(doVeiculo.get(0).getRoCodigo(), doVeiculo.get(1).getRoCodigo()));
        assertTrue(dao.getAllRoute("XXX-0000").isEmpty());
        assertEquals(3, dao.allRoute().size());
        Rotas r = dao.findById(9002);
        assertEquals(Arrays.asList("2026-12-17", "P", "MLZ-4821"), Arrays.asList(r.getRoData(), r.getRoStatus(), r.getRoPlaca()));
        assertEquals(Arrays.asList(8001, 8002), Arrays.asList(r.getRoPontoSaida(), r.getRoPontoRetorno()));
        assertNull(dao.findById(1));

        dao.updateStatusRota(9002, "F");
        assertEquals("F", dao.findById(9002).getRoStatus());
        dao.deleteById(9002);
        assertNull(dao.findById(9002));
        dao.deleteAll();
        assertTrue(dao.allRoute().isEmpty());
    }

    @Test
    public void itemRota() {
        guardarPontos(new GeoPoint("8101", "-27.09", "-52.61", "Rua A", 80, "CLI-1001"),
                new GeoPoint("8102", "-27.11", "-52.63", "Rua B", 80, "CLI-1002"));
        DaoJustificativa daoJ = new DaoJustificativa(ctx);
        daoJ.addJustificativa(new ArrayList<>(Arrays.asList(new Justificativas(1, "Cliente ausente", 10))));
        DaoRota daoRota = new DaoRota(ctx);
        daoRota.addRoute(Arrays.asList(new Rotas(9001, "2026-12-17", 8001, 8001, "A", "MLZ-4821"),
                new Rotas(9002, "2026-12-17", 8001, 8002, "P", "MLZ-4821")));
        Rotas r1 = daoRota.findById(9001), r2 = daoRota.findById(9002);
        DaoItemRota dao = new DaoItemRota(ctx);
        dao.addItemRota(Arrays.asList(
                new ItensRotas(90012, 10, "Mercado B", "MLZ-4821", 2, "F", "CLI-1002", r1, null, null, 0.8, 120.5),
                new ItensRotas(90011, 10, "Mercado A", "MLZ-4821", 1, "P", "CLI-1001", r1, null, daoJ.findById(1), 4.5, 850),
                new ItensRotas(90021, 10, "Mercado A", "MLZ-4821", 3, "A", "CLI-1001", r2, null, null, 3, 640)));

        List<ItensRotas> todos = dao.getAllItensRoutes();
        assertEquals(Arrays.asList(90011, 90012, 90021), Arrays.asList(todos.get(0).getIrcodigo(), todos.get(1).getIrcodigo(), todos.get(2).getIrcodigo()));
        ItensRotas i = dao.findById(90011);
        assertEquals(Arrays.asList(10, 1, 9001), Arrays.asList(i.getIrcliente(), i.getIrordem(), i.getIrrota().getRoCodigo()));
        assertEquals(Arrays.asList("Mercado A", "MLZ-4821", "P", "CLI-1001", "-27.09", "Cliente ausente"), Arrays.asList(i.getIrnome(),
                i.getIrplaca(), i.getIrstatus(), i.getIrcodigoexterno(), i.getIrponto().getLatitude(), i.getIrjustificativa().getJudescricao()));
        assertEquals(Arrays.asList(4.5, 850.0), Arrays.asList(i.getIrcubagem(), i.getIrpeso()));
        assertNull(dao.findById(90012).getIrjustificativa());
        assertNull(dao.findById(99999));
        assertEquals(2, dao.findMultiplesItens(9001).size());
        assertTrue(dao.findMultiplesItens(9999).isEmpty());
        Map<Integer, List<ItensRotas>> porRota = dao.getAllIR(Arrays.asList(9001, 9002));
        assertEquals(Arrays.asList(9001, 9002), new ArrayList<>(porRota.keySet()));
        assertEquals(Arrays.asList(2, 1), Arrays.asList(porRota.get(9001).size(), porRota.get(9002).size()));

        dao.updateStatusItemRota(90021, "F");
        dao.updateJusificativaItemRota(90021, 1);
        assertEquals("F", dao.findById(90021).getIrstatus());
        assertEquals(1, dao.findById(90021).getIrjustificativa().getJucodigo());
        dao.deleteById(i);
        assertNull(dao.findById(90011));
        dao.deleteAll();
        assertTrue(dao.getAllItensRoutes().isEmpty());
        assertTrue(daoRota.allRoute().isEmpty());
        assertTrue(daoJ.getAllJustificativa().isEmpty());
    }

    @Test
    public void justificativa() {
        DaoJustificativa dao = new DaoJustificativa(ctx);
        assertTrue(dao.getAllJustificativa().isEmpty());
        dao.addJustificativa(new ArrayList<>(Arrays.asList(new Justificativas(1, "Cliente ausente", 10),
                new Justificativas(2, "Estabelecimento fechado", 10))));

        assertEquals(2, dao.getAllJustificativa().size());
        Justificativas j = dao.findById(2);
        assertEquals(Arrays.asList("2", "Estabelecimento fechado", "10"),
                Arrays.asList(String.valueOf(j.getJucodigo()), j.getJudescricao(), String.valueOf(j.getJucliente())));
        assertNull(dao.findById(3));

        dao.deleteById(2);
        assertNull(dao.findById(2));
        assertEquals("Cliente ausente", dao.getAllJustificativa().get(0).getJudescricao());
        dao.deleteAll();
        assertTrue(dao.getAllJustificativa().isEmpty());
    }
}
